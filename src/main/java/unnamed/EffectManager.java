/*
 * A single MIDP Form serves as the text-entry screen for many game dialogs, each one named by a
 * byte state code. An open method stores context such as currentText, hintText, mode or a
 * sub-mode, then calls buildForm, which lays out that state's fields and commands and puts the
 * form on screen. commandAction dispatches on the same state, checks the input, reports problems
 * in a ticker and, on success, writes shared game objects or sends a request through
 * HudController. goBack then returns to GameCanvas and clears the static instance, so the next
 * getInstance builds a fresh form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class EffectManager extends Form implements CommandListener{
    /**
     * The shared form. reset sets this to null on every goBack, so getInstance creates a new
     * EffectManager for the next dialog. Any code that still holds the old object keeps its own
     * fields, such as editText and caretPos.
     */
    public static EffectManager instance;
    /**
     * Every label below is read from this table by index while the object is built. Java runs
     * field initializers in textual order, so this field must stay above every field that calls
     * strings.get.
     */
    LocalizedText strings = new LocalizedText("FormDesDict.bin");
    private final String headerTitle = strings.get(0);
    private final String editTitle = strings.get(1);
    private final String inputTitle = strings.get(2);
    private final String altTitle = strings.get(3);
    private final String beanExchangeTitle = "泡豆兑换";
    private final String exchangeCountHint = "输入兑换泡豆数量";
    private final String verifyCodeHint = "输入验证码";
    /**
     * Set to 0 by openCreate and to 1 by openKeyed. In state -44 it picks the amount field's
     * constraints and the title, and it decides whether "0" or pendingKey is sent first.
     */
    private byte mode;
    /**
     * Stored by openExchange. It is passed unchanged as the last argument of the exchange request
     * in state -27.
     */
    private String pendingText;
    /**
     * Stored by openKeyed. In mode 1 of state -44 it is sent in the position where mode 0 sends
     * the literal "0".
     */
    private String pendingKey;
    private final String titlePrefix = strings.get(4);
    /**
     * State 40 titles are built from titlePrefix plus one of these entries, indexed by
     * GameState.optionIndex. An optionIndex of 10 maps to entry 5, so the usable values are 0 to 4
     * and 10.
     */
    private String[] levelNames = {strings.get(5), strings.get(6), strings.get(7),strings.get(8), strings.get(9), strings.get(10)};
    private ChoiceGroup pointChoice;
    /**
     * Choices for the exchange amount in state -27. The OK handler parses the selected entry with
     * Integer.parseInt, so every entry must stay a plain decimal number.
     */
    private final String[] pointOptions = {"10", "100", "500", "1000", "5000"};
    private final String confirmLabel = strings.get(11);
    private final String beanCountLabel = strings.get(12);
    private final String nameLabel = strings.get(13);
    private final String valueLabel = strings.get(14);
    private final String remarkLabel = strings.get(15);
    private final String amountLabel = strings.get(16);
    private final String noteLabel = strings.get(17);
    private final String choiceLabel = strings.get(18);
    private final String okLabel = strings.get(19);
    private final String nextLabel = strings.get(20);
    private final String submitLabel = strings.get(21);
    private final String cancelLabel = strings.get(22);
    private final String deleteLabel = strings.get(23);
    private final String balanceLabel = strings.get(24);
    private final String unitLabel = strings.get(25);
    private final String suffixLabel = strings.get(26);
    /**
     * These four entries always fill the first four rows of the state 40 choice list. The OK
     * handlers of states 40 and 45 match the selected row's text against them, so their order and
     * contents decide the channel number that gets sent.
     */
    private final String[] levelOptions = {strings.get(27), strings.get(28), strings.get(29), strings.get(30)};
    private final String selfOption = strings.get(31);
    private final String otherOption = strings.get(32);
    private final String tooShortError = strings.get(33);
    private final String sameAsSelfError = strings.get(34);
    private final String emptyError = strings.get(35);
    private final String emptyValueError = strings.get(36);
    private final String minLengthError = strings.get(37);
    private final String accountLabel = strings.get(38);
    private final String passwordLabel = strings.get(39);
    private final String nicknameLabel = strings.get(40);
    private final String nicknameTitle = strings.get(41);
    /**
     * Written by buildForm and read by commandAction. The handler that runs for a command always
     * belongs to the last layout that was built.
     */
    public byte state;
    public Command okCommand;
    private Command extraCommand;
    private Command cleanupCommand;
    private Command cancelCommand;
    private Command thirdCommand;
    private TextField nameField;
    private TextField secondaryField;
    private Ticker ticker;
    public TextField mainField;
    private TextField accountField;
    private TextField passwordField;
    private ChoiceGroup optionGroup;
    public String editText;
    private String currentText;
    public String hintText;
    private String firstValue;
    /**
     * Starts at 1. States 40 and 45 overwrite it with the choice list's selected row at the start
     * of every command.
     */
    private byte selectedOption;
    /**
     * Has two uses. openCountEdit stores a position that state 24 passes to sendItemOperation.
     * States 40 and 41 store the main field's caret here, which insertTag and insertStyleTag use
     * as the insertion point.
     */
    public int caretPos;
    public final byte maxLength;
    public byte reserved;
    private String secondValue;
    /**
     * Built in state 21 with one field per entry of GameState.fieldMaxLens. The OK handler reads
     * them back with the same indexes.
     */
    private TextField[] numberFields;
    /**
     * Selects one of five layouts (0 to 4) inside state 22, plus the matching branch of the OK
     * handler. Any other value gives a form that holds only commands.
     */
    private byte subMode;
    /**
     * Upper length bound for the account fields in state 22, and the exact length required for the
     * two extra fields in sub-mode 2.
     */
    private final byte maxChars;
    /**
     * Lower length bound, together with maxChars, for the trimmed account and password values in
     * state 22. Example: a 5-character user name fails and the ticker shows the range 6-11.
     */
    private final byte minChars;
    private TextField userField;
    private TextField pwdField;
    private TextField confirmField;
    private TextField extraFieldA;
    private TextField extraFieldB;
    private ChoiceGroup questionChoice;
    private TextField answerField;
    private TextField extraFieldC;
    private TextField extraFieldD;
    private byte optionSubMode;
    /**
     * Counts "[...]" tags found in editText before a tag is inserted. It is reset to 0 after an
     * insertion and when the tag picker opens from states 40 and 41.
     */
    private byte bracketCount;
    /**
     * Returns the live form. After reset has cleared instance, it creates a new one, with fresh
     * commands, fields and strings.
     */
    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }
    
    /**
     * The form starts with no title, because buildForm sets one for each state. The three limits
     * are fixed here because they are final.
     */
    public EffectManager() {
        super((String)null);
        this.selectedOption = 1;
        this.maxLength = 24;
        this.maxChars = 11;
        this.minChars = 6;
    }
    /**
     * Puts the form on screen as it is, without rebuilding it. insertTag and setMainText use this
     * to bring the edited text back.
     */
    public void show() {
        GameState2.getInstance().setScreen(this);
    }
    
    /**
     * State -37 prefills the name field with currentText and the value field with hintText.
     */
    public void openEdit(final String currentText, final String hintText) {
        this.currentText = currentText;
        this.hintText = hintText;
        this.buildForm((byte)(-37));
    }
    
    /**
     * Mode 0 of state -44. hintText is not set here, so the amount field shows whatever hintText
     * holds. On a fresh instance that is null, which a TextField shows as empty.
     */
    public void openCreate() {
        this.mode = 0;
        this.buildForm((byte)(-44));
    }
    
    /**
     * State -27. pendingText is kept only for the request sent on OK.
     */
    public void openExchange(final String pendingText) {
        this.pendingText = pendingText;
        this.buildForm((byte)(-27));
    }
    
    /**
     * Mode 1 of state -44. hintText fills the amount field, which this mode makes uneditable and
     * leaves off the form, although the OK handler still reads it.
     */
    public void openKeyed(final String pendingKey, final String currentText, final String hintText) {
        this.mode = 1;
        this.pendingKey = pendingKey;
        this.currentText = currentText;
        this.hintText = hintText;
        this.buildForm((byte)(-44));
    }
    
    /**
     * State 41. currentText is appended to titlePrefix for the title and is sent as the third
     * argument of the request on OK.
     */
    public void openAdd(final String currentText) {
        this.currentText = currentText;
        this.buildForm((byte)41);
    }
    
    /**
     * State -100. Its layout depends on GameState.dialogTitle, minLen and maxLen rather than on
     * arguments; currentText only prefills the field.
     */
    public void openNameEdit(final String currentText) {
        this.currentText = currentText;
        this.buildForm((byte)(-100));
    }
    
    /**
     * currentText is assigned after the form is built. The -71 layout does not read it; only its
     * OK handler does, when it posts the message.
     */
    public void openSend(final String currentText) {
        this.buildForm((byte)(-71));
        this.currentText = currentText;
    }
    
    /**
     * Account state is loaded before building, because sub-modes 0, 2 and 4 prefill their fields
     * from MainMenuScreen.userName and userToken.
     */
    public void openSubMode(final String hintText, final byte subMode) {
        MainMenuScreen.getInstance().loadAccountState();
        this.hintText = hintText;
        this.subMode = subMode;
        this.buildForm((byte)22);
    }
    
    /**
     * State 23. hintText becomes the title and optionSubMode chooses the field set.
     */
    public void openOptions(final String hintText, final byte optionSubMode) {
        this.hintText = hintText;
        this.optionSubMode = optionSubMode;
        this.buildForm((byte)23);
    }
    
    /**
     * State 24. caretPos here carries the item position that the OK handler passes to
     * sendItemOperation, not a text caret.
     */
    public void openCountEdit(final String hintText, final int caretPos) {
        this.hintText = hintText;
        this.caretPos = caretPos;
        this.buildForm((byte)24);
    }
    
    /**
     * Records the state that commandAction dispatches on, clears the old layout, builds the layout
     * for that state, then shows this form: MicroEmulator gives the input focus to the first field
     * only when the form already holds it as it is shown. A state with no case below gets an empty
     * form with only the listener set.
     */
    public void buildForm(final byte state) {
        this.state = state;
        // State 45 rebuilds this same object as state 40. Without clearing, the new items and
        // commands would be added to the old ones.
        this.clearForm();
        switch (state) {
            case -101: {
                // Each text field takes a label, an initial text, a maximum length and a
                // constraint. Here the length is 6 and the constraint is 0, which is
                // TextField.ANY.
                this.nameField = new TextField(this.strings.get(63), PanelManager.getInstance().playerName, 6, 0);
                // Command type 4 is Command.OK and type 2 is Command.BACK. The third argument is
                // the priority, and a lower value is placed more prominently.
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.strings.get(64));
                this.append(this.nameField);
                this.append(this.strings.get(65));
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case -100: {
                // When dialogTitle contains string 57's key text (index 56), the form uses a
                // labelled field, the shared input title and a length note based on maxLen.
                // Otherwise dialogTitle itself becomes the title.
                if (GameState.getInstance().dialogTitle.indexOf(this.strings.get(56)) != -1) {
                    this.nameField = new TextField(this.strings.get(57), this.currentText, (int)GameState.getInstance().maxLen, 0);
                    this.okCommand = new Command(this.okLabel, 4, 0);
                    this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                    this.setTitle(UiStrings.inputTitle);
                    this.append(this.nameField);
                    this.append(this.strings.get(58) + GameState.getInstance().maxLen + this.strings.get(59));
                    this.addCommand(this.cancelCommand);
                    this.addCommand(this.okCommand);
                    break;
                }
                else {
                    this.nameField = new TextField("", this.currentText, (int)GameState.getInstance().maxLen, 0);
                    this.okCommand = new Command(this.okLabel, 4, 0);
                    this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                    this.setTitle(GameState.getInstance().dialogTitle);
                    this.append(this.nameField);
                    // The note shows the allowed range. Example: with minLen 2 and maxLen 6 it
                    // reads balanceLabel, "2", unitLabel, "6", suffixLabel. The field is created
                    // with maxLen as its maximum size.
                    this.append(this.balanceLabel + GameState.getInstance().minLen + this.unitLabel + GameState.getInstance().maxLen + this.suffixLabel);
                    this.addCommand(this.cancelCommand);
                    this.addCommand(this.okCommand);
                    // The extra command appears only when dialogTitle contains string 60 or 61.
                    // The -100 handler has branches only for cancel and OK, so for any other
                    // command it returns and the form stays open.
                    if (GameState.getInstance().dialogTitle.indexOf(this.strings.get(60)) != -1 || GameState.getInstance().dialogTitle.indexOf(this.strings.get(61)) != -1) {
                        this.extraCommand = new Command(this.strings.get(62), 4, 1);
                        this.addCommand(this.extraCommand);
                        break;
                    }
                    break;
                }
            }
            case -71: {
                // State -71 holds a single 75-character field with no label. Its OK command uses
                // nextLabel.
                this.mainField = new TextField("", "", 75, 0);
                this.okCommand = new Command(this.nextLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.strings.get(68));
                this.append(this.mainField);
                this.addCommand(this.okCommand);
                this.addCommand(this.cancelCommand);
                break;
            }
            case -70: {
                // ChoiceGroup type 4 is Choice.POPUP. The entries come from GameConfig.mainMenu,
                // and the OK handler sends the selected index plus one.
                this.optionGroup = new ChoiceGroup(this.strings.get(66), 4, GameConfig.mainMenu, null);
                this.mainField = new TextField("", "", 75, 0);
                this.okCommand = new Command(this.nextLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.strings.get(67));
                this.append(this.optionGroup);
                this.append(this.mainField);
                this.addCommand(this.okCommand);
                this.addCommand(this.cancelCommand);
                break;
            }
            case -44: {
                // In mode 0 the amount field accepts any text up to 50 characters and is appended.
                // In mode 1 the constraint 131072 is TextField.UNEDITABLE, and the field is kept
                // but not appended.
                if (this.mode == 0) {
                    this.secondaryField = new TextField(this.amountLabel, this.hintText, 50, 0);
                }
                else if (this.mode == 1) {
                    this.secondaryField = new TextField(this.amountLabel, this.hintText, 20, 131072);
                }
                this.mainField = new TextField(this.noteLabel, "", 500, 0);
                this.okCommand = new Command(this.submitLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                if (this.mode == 1) {
                    this.setTitle(this.altTitle);
                }
                else if (this.mode == 0) {
                    this.setTitle(this.inputTitle);
                    this.append(this.secondaryField);
                }
                this.append(this.mainField);
                this.addCommand(this.okCommand);
                this.addCommand(this.cancelCommand);
                break;
            }
            case -37: {
                this.nameField = new TextField(this.nameLabel, this.currentText, 6, 0);
                this.secondaryField = new TextField(this.valueLabel, this.hintText, 8, 0);
                this.mainField = new TextField(this.remarkLabel, "", 75, 0);
                this.okCommand = new Command(this.nextLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.editTitle);
                this.append(this.nameField);
                this.append(this.secondaryField);
                this.append(this.mainField);
                this.addCommand(this.okCommand);
                this.addCommand(this.cancelCommand);
                break;
            }
            case -27: {
                // Constraint 2 is TextField.NUMERIC. The exchange amount is actually taken from
                // pointChoice, and the OK handler reads only mainField and pointChoice.
                this.secondaryField = new TextField("输入兑换泡豆数量", "", 5, 2);
                this.mainField = new TextField("输入验证码", "", 10, 0);
                this.okCommand = new Command(this.submitLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                // Touch devices get a POPUP list (type 4); other devices get an EXCLUSIVE list
                // (type 1). Both use the same five amounts.
                if (GameState2.getInstance().useTouch) {
                    this.pointChoice = new ChoiceGroup("选择兑换点数", 4, this.pointOptions, null);
                }
                else {
                    this.pointChoice = new ChoiceGroup("选择兑换点数", 1, this.pointOptions, null);
                }
                // Preselects row 1, so an untouched form exchanges 100.
                this.pointChoice.setSelectedIndex(1, true);
                this.setTitle("泡豆兑换");
                this.append(this.pointChoice);
                this.append(this.mainField);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                this.setCommandListener(this);
                break;
            }
            case -23: {
                this.setTitle(this.nicknameTitle);
                // The nickname field is prefilled with the current loginName and limited to 6
                // characters.
                this.nameField = new TextField(this.nicknameLabel, GameState.getInstance().loginName, 6, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.append(this.nameField);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case -19: {
                this.setTitle(this.headerTitle);
                // Both fields are prefilled from GameState and limited to 24 characters, and the
                // OK handler writes the trimmed values back there.
                this.accountField = new TextField(this.accountLabel, GameState.getInstance().accountName, 24, 0);
                this.passwordField = new TextField(this.passwordLabel, GameState.getInstance().accountPassword, 24, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.append(this.accountField);
                this.append(this.passwordField);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 19: {
                // States 19 and 20 share one layout and one set of validation rules. State 19
                // starts from MainMenuScreen.nickname, while state 20 starts empty.
                this.nameField = new TextField(this.beanCountLabel, MainMenuScreen.getInstance().nickname, 6, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.headerTitle);
                this.append(this.nameField);
                this.append(this.strings.get(42));
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 20: {
                this.nameField = new TextField(this.beanCountLabel, "", 6, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.headerTitle);
                this.append(this.nameField);
                this.append(this.strings.get(42));
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 21: {
                this.setTitle(GameState.getInstance().dialogTitle);
                // One labelled field per entry. fieldValues supplies the labels here and must be
                // at least as long as fieldMaxLens. The OK handler later replaces fieldValues with
                // the entered values.
                if (GameState.getInstance().fieldMaxLens != null && GameState.getInstance().fieldMaxLens.length > 0) {
                    this.numberFields = new TextField[GameState.getInstance().fieldMaxLens.length];
                    for (int i = 0; i < GameState.getInstance().fieldMaxLens.length; ++i) {
                        this.numberFields[i] = new TextField(GameState.getInstance().fieldValues[i], "", (int)GameState.getInstance().fieldMaxLens[i], 0);
                        this.append(this.numberFields[i]);
                    }
                }
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.append(this.strings.get(55));
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 22: {
                this.setTitle(this.hintText);
                switch (this.subMode) {
                    case 0: {
                        String savedName;
                        String savedPassword;
                        // Saved credentials are used only when both the name and the password are
                        // present. Otherwise both values come from MainMenuScreen.
                        if (GameState.getInstance().savedName != null && GameState.getInstance().savedPassword != null) {
                            savedName = GameState.getInstance().savedName;
                            savedPassword = GameState.getInstance().savedPassword;
                        }
                        else {
                            savedName = MainMenuScreen.getInstance().userName;
                            savedPassword = MainMenuScreen.getInstance().userToken;
                        }
                        this.userField = new TextField(this.strings.get(43), savedName, (int)this.maxChars, 0);
                        this.pwdField = new TextField(this.strings.get(44), savedPassword, (int)this.maxChars, 0);
                        this.append(this.userField);
                        this.append(this.pwdField);
                        break;
                    }
                    case 1: {
                        this.userField = new TextField(this.strings.get(43), "", (int)this.maxChars, 0);
                        this.pwdField = new TextField(this.strings.get(44), "", (int)this.maxChars, 0);
                        this.confirmField = new TextField(this.strings.get(45), "", (int)this.maxChars, 0);
                        this.append(this.userField);
                        this.append(this.pwdField);
                        this.append(this.confirmField);
                        this.append(this.strings.get(46));
                        break;
                    }
                    case 2: {
                        this.userField = new TextField(this.strings.get(43), MainMenuScreen.getInstance().userName, (int)this.maxChars, 0);
                        this.pwdField = new TextField(this.strings.get(44), "", (int)this.maxChars, 0);
                        // Constraint 3 is TextField.PHONENUMBER. The OK handler requires both of
                        // these fields to hold exactly maxChars characters and to match each
                        // other.
                        this.extraFieldA = new TextField(this.strings.get(47), "", (int)this.maxChars, 3);
                        this.extraFieldB = new TextField(this.strings.get(48), "", (int)this.maxChars, 3);
                        this.questionChoice = new ChoiceGroup("请选择问题", 4, UiStrings.choiceItems, null);
                        // Fit policy 1 is Choice.TEXT_WRAP_ON, so long entries from
                        // UiStrings.choiceItems wrap instead of being cut off.
                        this.questionChoice.setFitPolicy(1);
                        this.answerField = new TextField("问题的答案", "", 20, 0);
                        this.append(this.userField);
                        this.append(this.pwdField);
                        this.append(this.extraFieldA);
                        this.append(this.extraFieldB);
                        this.append(this.questionChoice);
                        this.append(this.answerField);
                        break;
                    }
                    case 3: {
                        this.userField = new TextField(this.strings.get(43), "", (int)this.maxChars, 0);
                        this.append(this.userField);
                        this.append(this.strings.get(49));
                        break;
                    }
                    case 4: {
                        this.userField = new TextField(this.strings.get(43), MainMenuScreen.getInstance().userName, (int)this.maxChars, 0);
                        this.pwdField = new TextField(this.strings.get(50), "", (int)this.maxChars, 0);
                        this.extraFieldC = new TextField(this.strings.get(51), "", (int)this.maxChars, 0);
                        this.extraFieldD = new TextField(this.strings.get(52), "", (int)this.maxChars, 0);
                        this.append(this.userField);
                        this.append(this.pwdField);
                        this.append(this.extraFieldC);
                        this.append(this.extraFieldD);
                        break;
                    }
                }
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 23: {
                this.setTitle(this.hintText);
                switch (this.optionSubMode) {
                    case 0:
                    case 2: {
                        this.secondaryField = new TextField(this.valueLabel, "", 20, 0);
                        this.mainField = new TextField(this.strings.get(55), "", 500, 0);
                        break;
                    }
                    case 1: {
                        String name;
                        String value;
                        // The fields start blank only when both stored values are null. If just
                        // one of them is null, that field receives null, which a TextField shows
                        // as empty.
                        if (SettingsStore.userName == null && SettingsStore.userToken == null) {
                            name = "";
                            value = "";
                        }
                        else {
                            name = SettingsStore.userName;
                            value = SettingsStore.userToken;
                        }
                        this.secondaryField = new TextField(this.strings.get(53), name, (int)this.maxChars, 0);
                        this.mainField = new TextField(this.strings.get(54), value, (int)this.maxChars, 0);
                        break;
                    }
                }
                this.append(this.secondaryField);
                this.append(this.mainField);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 24: {
                this.nameField = new TextField(this.beanCountLabel, "", 6, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 1);
                this.setTitle(this.hintText);
                this.append(this.nameField);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                break;
            }
            case 40: {
                // The name field starts from currentText, and the 24-character main field from
                // editText. editText survives a trip to the tag picker because that trip does not
                // call goBack.
                this.nameField = new TextField(this.beanCountLabel, this.currentText, 6, 0);
                this.mainField = new TextField(this.remarkLabel, this.editText, 24, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                this.cancelCommand = new Command(this.cancelLabel, 2, 10);
                // The list holds the four levelOptions, then selfOption (guild, channel 4) when the
                // avatar has a guild, then otherOption (team, channel 3) when it is in a team. That
                // gives 4 to 6 entries, in that order.
                byte count = 0;
                if (!Avatar.player.guildName.equals("")) {
                    ++count;
                }
                if (Avatar.player.teamRole != 0) {
                    ++count;
                }
                final String[] choices = new String[this.levelOptions.length + count];
                for (byte i = 0; i < this.levelOptions.length; ++i) {
                    choices[i] = this.levelOptions[i];
                }
                byte idx = 0;
                if (!Avatar.player.guildName.equals("")) {
                    choices[this.levelOptions.length + idx] = this.selfOption;
                    ++idx;
                }
                if (Avatar.player.teamRole != 0) {
                    choices[this.levelOptions.length + idx] = this.otherOption;
                    ++idx;
                }
                this.optionGroup = new ChoiceGroup(this.choiceLabel, 1, choices, null);
                // The row depends on the list layout. Example: with a guild and a team the list is
                // L0, L1, L2, L3, self, other. Phase 5 picks row 5 (other), or row 4 when there is
                // no guild, or row 1 when there is no team. Phase 4 with a guild picks row 4
                // (self).
                if (GameState.getInstance().phase == 5) {
                    if (Avatar.player.teamRole == 0) {
                        this.optionGroup.setSelectedIndex(1, true);
                    }
                    else if (Avatar.player.guildName.length() <= 0) {
                        this.optionGroup.setSelectedIndex(4, true);
                    }
                    else {
                        this.optionGroup.setSelectedIndex(5, true);
                    }
                }
                else if (GameState.getInstance().phase == 4 && Avatar.player.guildName.length() > 0) {
                    this.optionGroup.setSelectedIndex(4, true);
                }
                else {
                    // Otherwise optionIndex picks the row that the OK handler maps back to it: 0
                    // gives row 0, 1 gives row 2, 2 gives row 3, 10 gives row 1. For 3 and 4 the
                    // team or guild row is chosen, or row 1 when that entry is absent.
                    switch (GameState.getInstance().optionIndex) {
                        case 0: {
                            this.optionGroup.setSelectedIndex(0, true);
                            break;
                        }
                        case 1: {
                            this.optionGroup.setSelectedIndex(2, true);
                            break;
                        }
                        case 2: {
                            this.optionGroup.setSelectedIndex(3, true);
                            break;
                        }
                        case 3: {
                            if (Avatar.player.teamRole != 0) {
                                if (Avatar.player.guildName.length() <= 0) {
                                    this.optionGroup.setSelectedIndex(4, true);
                                    break;
                                }
                                this.optionGroup.setSelectedIndex(5, true);
                                break;
                            }
                            else {
                                this.optionGroup.setSelectedIndex(1, true);
                                break;
                            }
                        }
                        case 4: {
                            if (Avatar.player.guildName.length() <= 0) {
                                this.optionGroup.setSelectedIndex(1, true);
                                break;
                            }
                            this.optionGroup.setSelectedIndex(4, true);
                            break;
                        }
                        case 10: {
                            this.optionGroup.setSelectedIndex(1, true);
                            break;
                        }
                    }
                }
                // An optionIndex of 10 maps to the sixth name. This matches the OK handler, which
                // turns levelOptions[1] into 10.
                if (GameState.getInstance().optionIndex == 10) {
                    this.setTitle(this.titlePrefix + this.levelNames[5]);
                }
                else {
                    this.setTitle(this.titlePrefix + this.levelNames[GameState.getInstance().optionIndex]);
                }
                // The append order is main text, name, choice list, so the handlers expect exactly
                // three items at indexes 0 to 2.
                this.append(this.mainField);
                this.append(this.nameField);
                this.append(this.optionGroup);
                // Four commands: thirdCommand opens the tag picker, extraCommand leaves with state
                // 11, and then cancel and OK. cancelCommand here is a BACK command with priority
                // 10.
                this.thirdCommand = new Command(this.confirmLabel, 4, 2);
                this.addCommand(this.thirdCommand);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.okCommand);
                this.extraCommand = new Command(this.deleteLabel, 4, 1);
                this.addCommand(this.extraCommand);
                break;
            }
            case 41: {
                this.mainField = new TextField(this.remarkLabel, this.editText, 24, 0);
                this.okCommand = new Command(this.okLabel, 4, 0);
                // Unlike the other states, cancel here has type 4 (OK). The handler tells the
                // commands apart by identity, not by type.
                this.cancelCommand = new Command(this.cancelLabel, 4, 10);
                this.thirdCommand = new Command(this.confirmLabel, 4, 2);
                this.extraCommand = new Command(this.deleteLabel, 4, 1);
                this.setTitle(this.titlePrefix + this.currentText);
                this.append(this.mainField);
                this.addCommand(this.okCommand);
                this.addCommand(this.cancelCommand);
                this.addCommand(this.extraCommand);
                this.addCommand(this.thirdCommand);
                break;
            }
        }
        // Every state, including one with no case above, ends with this form as listener and on
        // screen.
        this.setCommandListener(this);
        GameState2.getInstance().setScreen(this);
    }
    private void clearForm() {
        try {
            // Deleting from the last index down keeps the lower indexes valid while items are
            // removed. The byte counter covers forms with up to 127 items.
            for (byte i = (byte)(this.size() - 1); i >= 0; --i) {
                this.delete((int)i);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // MIDP ignores a null command here, but MicroEmulator throws, which would skip the
            // removals after it.
            if (this.okCommand != null) this.removeCommand(this.okCommand);
            if (this.cancelCommand != null) this.removeCommand(this.cancelCommand);
            if (this.extraCommand != null) this.removeCommand(this.extraCommand);
            if (this.cleanupCommand != null) this.removeCommand(this.cleanupCommand);
            if (this.thirdCommand != null) this.removeCommand(this.thirdCommand);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void commandAction(Command command, Displayable displayable) {
        // Any error ticker from the previous command is removed before this command is handled.
        this.setTicker(null);
        try { switch (this.state) {
            case -101: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                // Trimmed input that is empty is cleared and rejected. The 6-character field limit
                // keeps the length inside the byte cast.
                if ((byte)this.nameField.getString().trim().length() <= 0) {
                    this.nameField.setString("");
                    this.showTicker(this.strings.get(75));
                    return;
                }
                PanelManager.getInstance().playerName = this.nameField.getString().trim();
                this.goBack();
                return;
            }
            case -100: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    // Both an ASCII space and the full-width space U+3000 are rejected anywhere in
                    // the raw text, including at the ends, before any trimming.
                    if (this.nameField.getString().indexOf(" ") != -1 || this.nameField.getString().indexOf("　") != -1) {
                        this.showTicker(this.strings.get(88));
                        return;
                    }
                    final byte count = (byte)this.nameField.getString().trim().length();
                    // This test means count < minLen. Example: with minLen 2, a one-character name
                    // gives 1 <= 1, so the field is cleared and the minimum is shown.
                    if (count <= GameState.getInstance().minLen - 1) {
                        this.nameField.setString("");
                        this.showTicker(this.minLengthError + GameState.getInstance().minLen + this.suffixLabel);
                        return;
                    }
                    if (this.nameField.getString().equals(Avatar.player.nickname)) {
                        this.nameField.setString("");
                        this.showTicker(this.sameAsSelfError);
                        return;
                    }
                    // Input longer than maxLen returns with no message and keeps the form open.
                    if (count > GameState.getInstance().maxLen) {
                        return;
                    }
                    final String pendingInput = this.nameField.getString().trim();
                    // Without a current target nothing is sent, and the form simply closes below.
                    if (GameState.getInstance().currentTarget != null) {
                        // The top of recordStack describes the pending action. Records of type 10
                        // or 11 take the row from PanelManager's selection; other records use
                        // GameState.slotIndex.
                        final byte size = (byte)GameState.getInstance().recordStack.size();
                        final DataRecord top = (DataRecord)GameState.getInstance().recordStack.elementAt(size - 1);
                        short selectedIndex;
                        if (top.type != 10 && top.type != 11) {
                            selectedIndex = (short)GameState.getInstance().slotIndex;
                        }
                        else {
                            selectedIndex = PanelManager.getInstance().getSelectedIndex();
                        }
                        // While children remain after childIndex, the input is parked in
                        // pendingInput and the current child action starts. childIndex then
                        // advances so the next entry handles the following child. The last child
                        // falls through to sending the request. This form closes first, so a child
                        // form opens as a new form (one shown again while on screen gets no focus).
                        if (top != null && top.itemList != null && top.itemList[selectedIndex] != null && GameState.getInstance().childIndex + 1 < top.itemList[selectedIndex].length) {
                            GameState.getInstance().pendingInput = pendingInput;
                            final String childName = top.itemList[selectedIndex][GameState.getInstance().childIndex].caption;
                            final byte childType = top.itemList[selectedIndex][GameState.getInstance().childIndex].type;
                            this.goBack();
                            PanelManager.getInstance().showText(childName, 5030371, selectedIndex, childType, 0);
                            ++GameState.getInstance().childIndex;
                            return;
                        }
                        else {
                            // A stack of depth one takes the action id from the top record's
                            // colors at the selected row. A deeper stack uses the record's own id.
                            int actionId = 0;
                            if (size == 1) {
                                actionId = top.colors[selectedIndex];
                            }
                            else {
                                actionId = top.id;
                            }
                            final byte category = top.flags;
                            final int contextId = GameState.getInstance().currentTarget.targetId;
                            // One of four requests is chosen. If recordMap exists, the selected
                            // id's SaveRecord value is sent and an amount of 0 is sent as 1.
                            // Otherwise type 10 gets the short form, a non-zero amount gets the
                            // amount form, and any other case gets the basic form.
                            if (GameState.getInstance().recordMap != null) {
                                final SaveRecord record = (SaveRecord)GameState.getInstance().recordMap.get(new Integer(PanelManager.getInstance().getSelectedId()));
                                HudController.getInstance().send(contextId, category, actionId, (byte)0, PanelManager.getInstance().getSelectedId(), record.value, (GameState.getInstance().amount == 0) ? 1 : GameState.getInstance().amount, pendingInput, "", "");
                            }
                            else if (top.type == 10) {
                                HudController.getInstance().send(contextId, category, actionId, pendingInput);
                            }
                            else if (GameState.getInstance().amount != 0) {
                                HudController.getInstance().send(contextId, category, actionId, (byte)PanelManager.getInstance().getSelectedIndex(), GameState.getInstance().amount, pendingInput, "", "");
                            }
                            else {
                                HudController.getInstance().send(contextId, category, actionId, (byte)PanelManager.getInstance().getSelectedIndex(), pendingInput);
                            }
                            GameCanvas.getInstance().setMenuActive(true);
                        }
                    }
                    this.goBack();
                    return;
                }
                return;
            }
            case -71: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    if (this.mainField.getString().trim().length() < 1) {
                        this.showTicker(this.emptyError);
                    }
                    else {
                        // The trimmed text is posted together with currentText, which openSend
                        // stored after building the form.
                        HudController.getInstance().post(this.currentText, this.mainField.getString().trim());
                        this.goBack();
                    }
                    return;
                }
                return;
            }
            case -70: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    if (this.mainField.getString().trim().length() < 1) {
                        this.showTicker(this.emptyError);
                    }
                    else {
                        // The popup's zero-based index is sent plus one, so the first entry sends
                        // 1. The text is sent untrimmed, although only its trimmed length was
                        // checked.
                        HudController.getInstance().send((byte)(this.optionGroup.getSelectedIndex() + 1), this.mainField.getString());
                        GameState.getInstance().lastAskTime = System.currentTimeMillis();
                        this.goBack();
                    }
                    return;
                }
                return;
            }
            case -44: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    // The amount is checked before the note, so only the first problem is
                    // reported. In mode 1 the amount comes from the hidden, uneditable field
                    // prefilled with hintText.
                    if (this.secondaryField.getString().trim().length() < 1) {
                        this.showTicker(this.emptyValueError);
                    }
                    else if (this.mainField.getString().trim().length() < 1) {
                        this.showTicker(this.emptyError);
                    }
                    else {
                        GameCanvas.getInstance().setMenuActive(true);
                        if (this.mode == 0) {
                            // Both fields are sent untrimmed, with GameState.rowIndex narrowed to
                            // a short.
                            HudController.getInstance().send("0", this.secondaryField.getString(), this.mainField.getString(), (short)GameState.getInstance().rowIndex);
                        }
                        else if (this.mode == 1) {
                            HudController.getInstance().send(this.pendingKey, this.secondaryField.getString(), this.mainField.getString(), (short)GameState.getInstance().rowIndex);
                        }
                        // GameCanvas.overlayLayer is released and cleared once the request is out,
                        // both here and after an exchange.
                        if (GameCanvas.getInstance().overlayLayer != null) {
                            GameCanvas.getInstance().overlayLayer.release();
                            GameCanvas.getInstance().overlayLayer = null;
                        }
                        this.goBack();
                    }
                    return;
                }
                return;
            }
            case -37: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    // A name needs at least two trimmed characters. One character clears the field
                    // and shows tooShortError, while the other two fields only need to be
                    // non-empty.
                    if (this.nameField.getString().trim().length() <= 1) {
                        this.nameField.setString("");
                        this.showTicker(this.tooShortError);
                    }
                    else if (this.secondaryField.getString().trim().length() < 1) {
                        this.showTicker(this.emptyValueError);
                    }
                    else if (this.mainField.getString().trim().length() < 1) {
                        this.showTicker(this.emptyError);
                    }
                    else {
                        HudController.getInstance().update(this.nameField.getString(), this.secondaryField.getString(), this.mainField.getString());
                        // After the update, actionState is reset and the panel is closed before
                        // the form returns to the canvas.
                        GameState.getInstance().actionState = 0;
                        PanelManager.getInstance().close();
                        this.goBack();
                    }
                    return;
                }
                return;
            }
            case -27: {
                if (command == this.cancelCommand) {
                    // exchangeInfo and the code image are cleared on cancel and on a successful
                    // send, but not when the code field is empty.
                    GameState.exchangeInfo = null;
                    GameState.promptImage = null;
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    if (this.mainField.getString().trim().length() < 1) {
                        this.showTicker("验证码不能为空");
                    }
                    else {
                        GameCanvas.getInstance().setMenuActive(true);
                        // pointOptions holds only literals, so cnt is never null and num always
                        // comes from the selected row. Example: row 2 sends 500. If sendArgs[1] or
                        // [2] is not a number, parseInt throws, and the outer catch closes the
                        // form.
                        final String cnt = this.pointOptions[this.pointChoice.getSelectedIndex()];
                        int num = 100;
                        if (cnt != null) {
                            num = Integer.parseInt(this.pointOptions[this.pointChoice.getSelectedIndex()]);
                        }
                        HudController.getInstance().send(GameState.getInstance().sendArgs[0], Integer.parseInt(GameState.getInstance().sendArgs[1]), Integer.parseInt(GameState.getInstance().sendArgs[2]), GameConfig.clientId, "", num, this.mainField.getString(), this.pendingText);
                        GameState.exchangeInfo = null;
                        GameState.promptImage = null;
                        if (GameCanvas.getInstance().overlayLayer != null) {
                            GameCanvas.getInstance().overlayLayer.release();
                            GameCanvas.getInstance().overlayLayer = null;
                        }
                        this.goBack();
                    }
                    return;
                }
                return;
            }
            case -23: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                if ((byte)this.nameField.getString().trim().length() <= 0) {
                    this.nameField.setString("");
                    this.showTicker(this.strings.get(71));
                    return;
                }
                GameState.getInstance().loginName = this.nameField.getString().trim();
                // With no HUD layer, state 4 and then state 3 are set before PanelManager moves to
                // -24.
                if (GameCanvas.getInstance().hudLayer == null) {
                    GameState2.getInstance().setState(4);
                    GameState2.getInstance().setState((byte)3);
                }
                PanelManager.getInstance().changeState((byte)(-24), this.strings.get(72));
                this.goBack();
                return;
            }
            case -19: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    final byte na = (byte)this.accountField.getString().trim().length();
                    final byte np = (byte)this.passwordField.getString().trim().length();
                    // If either value is empty, both fields are cleared and one message is shown.
                    if (na <= 0 || np <= 0) {
                        this.accountField.setString("");
                        this.passwordField.setString("");
                        this.showTicker(this.strings.get(73));
                    }
                    else {
                        GameState.getInstance().accountName = this.accountField.getString().trim();
                        GameState.getInstance().accountPassword = this.passwordField.getString().trim();
                        // Only state 3 is set here, unlike the nickname case above, which first
                        // sets state 4.
                        if (GameCanvas.getInstance().hudLayer == null) {
                            GameState2.getInstance().setState((byte)3);
                        }
                        PanelManager.getInstance().changeState((byte)(-20), this.strings.get(74));
                        this.goBack();
                    }
                    return;
                }
                return;
            }
            case 19: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                if (this.nameField.getString().indexOf(" ") != -1 || this.nameField.getString().indexOf("　") != -1) {
                    this.showTicker(this.strings.get(76));
                    return;
                }
                final byte count = (byte)this.nameField.getString().trim().length();
                // A valid name has 2 to 6 trimmed characters. One character is cleared with a
                // message, while more than 6 returns silently.
                if (count <= 1) {
                    this.nameField.setString("");
                    this.showTicker(this.tooShortError);
                    return;
                }
                // The own-nickname check runs only when GameConfig.state is 1.
                if (GameConfig.state == 1 && this.nameField.getString().equals(Avatar.player.nickname)) {
                    this.nameField.setString("");
                    this.showTicker(this.sameAsSelfError);
                    return;
                }
                if (count > 6) {
                    return;
                }
                final String nick = this.nameField.getString().trim();
                // fieldIndex is set to 1 together with the nickname. goBack runs before
                // updateCharacter, so the canvas is already showing when the character is
                // refreshed.
                MainMenuScreen.getInstance().nickname = nick;
                MainMenuScreen.getInstance().fieldIndex = 1;
                if (GameConfig.state != 1) {
                }
                this.goBack();
                MainMenuScreen.getInstance().updateCharacter();
                return;
            }
            case 20: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                if (this.nameField.getString().indexOf(" ") != -1 || this.nameField.getString().indexOf("　") != -1) {
                    this.showTicker(this.strings.get(76));
                    return;
                }
                final byte count = (byte)this.nameField.getString().trim().length();
                if (count <= 1) {
                    this.nameField.setString("");
                    this.showTicker(this.tooShortError);
                    return;
                }
                if (GameConfig.state == 1 && this.nameField.getString().equals(Avatar.player.nickname)) {
                    this.nameField.setString("");
                    this.showTicker(this.sameAsSelfError);
                    return;
                }
                if (count > 6) {
                    return;
                }
                final String string = this.nameField.getString().trim();
                // A request goes out only while the HUD layer exists, and its kind follows
                // PanelManager's state. Any other state sends nothing, but the form still closes.
                if (GameCanvas.getInstance().hudLayer != null) {
                    switch (PanelManager.getInstance().getState()) {
                        case -33: {
                            HudController.getInstance().sendRelationRequest((byte)2, (byte)3, string);
                            break;
                        }
                        case -32: {
                            HudController.getInstance().sendRelationRequest((byte)2, (byte)2, string);
                            break;
                        }
                        case -31: {
                            HudController.getInstance().sendRelationRequest((byte)2, (byte)1, string);
                            break;
                        }
                        case -50: {
                            HudController.getInstance().post((byte)1, string);
                            break;
                        }
                        case 34: {
                            HudController.getInstance().sendGuildInvite(string);
                            break;
                        }
                        case 35: {
                            HudController.getInstance().post(string);
                            break;
                        }
                    }
                }
                this.goBack();
                return;
            }
            case 21: {
                if (command == this.cancelCommand) {
                    // Cancel discards the top record of recordStack, the same record that a
                    // successful OK consumes.
                    final int size = GameState.getInstance().recordStack.size();
                    GameState.getInstance().recordStack.removeElementAt(size - 1);
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    boolean afterLoop = true;
                    if (GameState.getInstance().fieldMaxLens != null && GameState.getInstance().fieldMaxLens.length > 0) {
                        final int count = GameState.getInstance().fieldMaxLens.length;
                        if (count > 0) {
                            // fieldValues is replaced before the checks run. If a field fails, it
                            // keeps the values already copied plus nulls, and the form stays open.
                            GameState.getInstance().fieldValues = new String[count];
                            for (int j = 0; j < count; ++j) {
                                final byte inputLength = (byte)this.numberFields[j].getString().trim().length();
                                // Each trimmed value must have 1 to fieldMaxLens[j] characters.
                                // The first field that fails stops the loop with emptyError.
                                if (inputLength <= 0 || inputLength > GameState.getInstance().fieldMaxLens[j]) {
                                    afterLoop = false;
                                    this.showTicker(this.emptyError);
                                    break;
                                }
                                GameState.getInstance().fieldValues[j] = this.numberFields[j].getString().trim();
                            }
                        }
                        if (afterLoop) {
                            final short slotType = (short)GameState.getInstance().slotType;
                            final int size2 = GameState.getInstance().recordStack.size();
                            final DataRecord record = (DataRecord)GameState.getInstance().recordStack.elementAt(size2 - 1);
                            // The request carries slotType, the top record's flags and id, and the
                            // entered values. The record is then popped.
                            HudController.getInstance().send(slotType, record.flags, record.id, GameState.getInstance().fieldValues);
                            GameState.getInstance().recordStack.removeElementAt(size2 - 1);
                            this.goBack();
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 22: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    // When needsFlush is set, cancel reconnects with the stored SettingsStore
                    // credentials, if a user name exists, and then clears the flag either way.
                    if (GameState.getInstance().needsFlush) {
                        if (SettingsStore.userName != null) {
                            GameCanvas.getInstance().setMenuActive(true);
                            HudController.getInstance().connect(SettingsStore.userName, SettingsStore.userToken, (byte)2);
                        }
                        GameState.getInstance().needsFlush = false;
                    }
                    if (this.subMode == 0) {
                        MainMenuScreen.getInstance().selectedRow = 3;
                    }
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                switch (this.subMode) {
                    case 0: {
                        // The space test runs on trimmed values, so only inner spaces are rejected
                        // here.
                        if (this.userField.getString().trim().indexOf(" ") != -1 || this.userField.getString().trim().indexOf("　") != -1 || this.pwdField.getString().trim().indexOf(" ") != -1 || this.pwdField.getString().trim().indexOf("　") != -1) {
                            this.showTicker(this.strings.get(78));
                        }
                        else {
                            final byte userLen = (byte)this.userField.getString().trim().length();
                            final byte pwdLen = (byte)this.pwdField.getString().trim().length();
                            final String userVal = this.userField.getString().trim();
                            final String pwdVal = this.pwdField.getString().trim();
                            boolean afterLoop2 = true;
                            // Both trimmed values must have minChars to maxChars characters.
                            // Example: a 12-character password fails and the message shows "6-11".
                            if (userLen < this.minChars || this.maxChars < userLen || pwdLen < this.minChars || this.maxChars < pwdLen) {
                                afterLoop2 = false;
                                this.showTicker(this.strings.get(79) + this.minChars + "-" + this.maxChars + this.strings.get(80));
                            }
                            else if (MathUtil.containsBadChars(userVal)) {
                                afterLoop2 = false;
                                this.showTicker(this.strings.get(81));
                            }
                            else if (MathUtil.containsBadChars(pwdVal)) {
                                afterLoop2 = false;
                                this.showTicker(this.strings.get(82));
                            }
                            if (afterLoop2) {
                                // Valid credentials are copied both into GameState's saved pair,
                                // which sub-mode 0 prefers next time, and into MainMenuScreen.
                                GameState.getInstance().savedName = userVal;
                                GameState.getInstance().savedPassword = pwdVal;
                                MainMenuScreen.getInstance().userName = userVal;
                                MainMenuScreen.getInstance().userToken = pwdVal;
                                this.goBack();
                                MainMenuScreen.getInstance().selectedRow = 3;
                            }
                        }
                        return;
                    }
                    case 1: {
                        if (this.userField.getString().trim().indexOf(" ") != -1 || this.userField.getString().trim().indexOf("　") != -1 || this.pwdField.getString().trim().indexOf(" ") != -1 || this.pwdField.getString().trim().indexOf("　") != -1) {
                            this.showTicker(this.strings.get(78));
                        }
                        else {
                            final byte userLen = (byte)this.userField.getString().trim().length();
                            final byte pwdLen = (byte)this.pwdField.getString().trim().length();
                            final byte confirmLen = (byte)this.confirmField.getString().trim().length();
                            final String userVal = this.userField.getString().trim();
                            final String pwdVal = this.pwdField.getString().trim();
                            final String confirmVal = this.confirmField.getString().trim();
                            boolean afterLoop3 = true;
                            if (userLen < this.minChars || this.maxChars < userLen || pwdLen < this.minChars || this.maxChars < pwdLen) {
                                afterLoop3 = false;
                                this.showTicker(this.strings.get(79) + this.minChars + "-" + this.maxChars + this.strings.get(80));
                            }
                            else if (MathUtil.containsBadChars(userVal)) {
                                afterLoop3 = false;
                                this.showTicker(this.strings.get(87));
                            }
                            else if (MathUtil.containsBadChars(pwdVal) || MathUtil.containsBadChars(confirmVal)) {
                                afterLoop3 = false;
                                this.showTicker(this.strings.get(82));
                            }
                            else if (pwdLen != confirmLen || !pwdVal.equals(confirmVal)) {
                                afterLoop3 = false;
                                this.showTicker(this.strings.get(83));
                            }
                            if (afterLoop3) {
                                MainMenuScreen.getInstance().userName = userVal;
                                MainMenuScreen.getInstance().userToken = pwdVal;
                                GameCanvas.getInstance().setMenuActive(true);
                                // The new credentials are stored in MainMenuScreen before the
                                // request, which also carries GameConfig.phoneNumber.
                                HudController.getInstance().openMenu((byte)2);
                                HudController.getInstance().send(MainMenuScreen.getInstance().userName, MainMenuScreen.getInstance().userToken, GameConfig.phoneNumber);
                                this.goBack();
                            }
                        }
                        return;
                    }
                    case 2: {
                        if (this.userField.getString().trim().indexOf(" ") != -1 || this.userField.getString().trim().indexOf("　") != -1 || this.pwdField.getString().trim().indexOf(" ") != -1 || this.pwdField.getString().trim().indexOf("　") != -1) {
                            this.showTicker(this.strings.get(78));
                        }
                        else {
                            final byte userLen = (byte)this.userField.getString().trim().length();
                            final byte pwdLen = (byte)this.pwdField.getString().trim().length();
                            final byte retypeLen = (byte)this.extraFieldA.getString().trim().length();
                            final byte reRetypeLen = (byte)this.extraFieldB.getString().trim().length();
                            final String userVal = this.userField.getString().trim();
                            final String pwdVal = this.pwdField.getString().trim();
                            final String retypeVal = this.extraFieldA.getString().trim();
                            final String reRetypeVal = this.extraFieldB.getString().trim();
                            final byte questionIndex = (byte)this.questionChoice.getSelectedIndex();
                            final String answer = this.answerField.getString().trim();
                            boolean afterLoop4 = true;
                            if (userLen < this.minChars || this.maxChars < userLen || pwdLen < this.minChars || this.maxChars < pwdLen) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(79) + this.minChars + "-" + this.maxChars + this.strings.get(80));
                            }
                            else if (MathUtil.containsBadChars(userVal)) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(87));
                            }
                            else if (MathUtil.containsBadChars(pwdVal)) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(82));
                            }
                            else if (!pwdVal.equals(MainMenuScreen.getInstance().userToken)) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(84));
                            }
                            else if (retypeLen != this.maxChars || reRetypeLen != this.maxChars) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(85));
                            }
                            else if (MathUtil.containsBadChars(retypeVal) || MathUtil.containsBadChars(reRetypeVal)) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(85));
                            }
                            else if (retypeLen != reRetypeLen || !retypeVal.equals(reRetypeVal)) {
                                afterLoop4 = false;
                                this.showTicker(this.strings.get(86));
                            }
                            else if (answer.equals("") || answer == null) {
                                afterLoop4 = false;
                                this.showTicker("请输入问题的答案");
                            }
                            if (afterLoop4) {
                                GameCanvas.getInstance().setMenuActive(true);
                                // The second extra value is sent; at this point it equals the
                                // first. questionIndex is the selected row of the question list.
                                HudController.getInstance().send(userVal, pwdVal, reRetypeVal, questionIndex, answer);
                                if (GameState.getInstance().needsFlush) {
                                    if (SettingsStore.userName != null) {
                                        GameCanvas.getInstance().setMenuActive(true);
                                        HudController.getInstance().connect(SettingsStore.userName, SettingsStore.userToken, (byte)2);
                                    }
                                    GameState.getInstance().needsFlush = false;
                                }
                                this.goBack();
                            }
                        }
                        return;
                    }
                    case 3: {
                        if (this.userField.getString().trim().indexOf(" ") != -1 || this.userField.getString().trim().indexOf("　") != -1) {
                            this.showTicker(this.strings.get(78));
                        }
                        else {
                            final byte userLen = (byte)this.userField.getString().trim().length();
                            final String userVal = this.userField.getString().trim();
                            boolean afterLoop5 = true;
                            if (userLen < this.minChars || userLen > this.maxChars) {
                                afterLoop5 = false;
                                this.showTicker(this.strings.get(87) + this.minChars + "-" + this.maxChars + this.strings.get(80));
                            }
                            else if (MathUtil.containsBadChars(userVal)) {
                                afterLoop5 = false;
                                this.showTicker(this.strings.get(81));
                            }
                            if (afterLoop5) {
                                // The form closes first, and then the recovery request is sent for
                                // the trimmed user name.
                                this.goBack();
                                GameCanvas.getInstance().setMenuActive(true);
                                HudController.getInstance().recoverAccount(userVal);
                            }
                        }
                        return;
                    }
                    case 4: {
                        if (this.userField.getString().trim().indexOf(" ") != -1 || this.userField.getString().trim().indexOf("　") != -1 || this.pwdField.getString().trim().indexOf(" ") != -1 || this.pwdField.getString().trim().indexOf("　") != -1 || this.extraFieldC.getString().trim().indexOf(" ") != -1 || this.extraFieldC.getString().trim().indexOf("　") != -1 || this.extraFieldD.getString().trim().indexOf(" ") != -1 || this.extraFieldD.getString().trim().indexOf("　") != -1) {
                            this.showTicker(this.strings.get(78));
                        }
                        else {
                            final byte userLen = (byte)this.userField.getString().trim().length();
                            final byte pwdLen = (byte)this.pwdField.getString().trim().length();
                            final byte newPwdLen = (byte)this.extraFieldC.getString().trim().length();
                            final byte retypeNewLen = (byte)this.extraFieldD.getString().trim().length();
                            final String userVal = this.userField.getString().trim();
                            final String pwdVal = this.pwdField.getString().trim();
                            final String newPwdVal = this.extraFieldC.getString().trim();
                            final String retypeNewVal = this.extraFieldD.getString().trim();
                            boolean afterLoop6 = true;
                            // All four values must have 6 to 11 trimmed characters before any
                            // other check runs.
                            if (userLen < this.minChars || this.maxChars < userLen || pwdLen < this.minChars || this.maxChars < pwdLen || newPwdLen < this.minChars || this.maxChars < newPwdLen || retypeNewLen < this.minChars || this.maxChars < retypeNewLen) {
                                afterLoop6 = false;
                                this.showTicker(this.strings.get(79) + this.minChars + "-" + this.maxChars + this.strings.get(80));
                            }
                            else if (MathUtil.containsBadChars(userVal)) {
                                afterLoop6 = false;
                                this.showTicker(this.strings.get(81));
                            }
                            else if (MathUtil.containsBadChars(pwdVal)) {
                                afterLoop6 = false;
                                this.showTicker(this.strings.get(82));
                            }
                            else if (!pwdVal.equals(MainMenuScreen.getInstance().userToken)) {
                                afterLoop6 = false;
                                this.showTicker(this.strings.get(84));
                            }
                            else if (MathUtil.containsBadChars(newPwdVal) || MathUtil.containsBadChars(retypeNewVal)) {
                                afterLoop6 = false;
                                this.showTicker(this.strings.get(82));
                            }
                            else if (newPwdLen != retypeNewLen || !newPwdVal.equals(retypeNewVal)) {
                                afterLoop6 = false;
                                this.showTicker(this.strings.get(83));
                            }
                            if (afterLoop6) {
                                this.goBack();
                                GameCanvas.getInstance().setMenuActive(true);
                                HudController.getInstance().post(userVal, pwdVal, retypeNewVal);
                            }
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 23: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.okCommand) {
                    // OK has a branch only for sub-mode 0. In any other sub-mode, OK returns and
                    // the form stays open.
                    switch (this.optionSubMode) {
                        case 0: {
                            this.firstValue = this.secondaryField.getString().trim();
                            this.secondValue = this.mainField.getString().trim();
                            // Both values must be non-empty. Sub-mode 1 then opens as a new form
                            // (one shown again while on screen gets no focus); firstValue and
                            // secondValue stay on this one.
                            if (this.firstValue != null && !this.firstValue.equals("") && this.secondValue != null && !this.secondValue.equals("")) {
                                this.goBack();
                                // goBack has cleared instance, so getInstance returns a new form.
                                // String 77 becomes its title and sub-mode 1 is built on it.
                                EffectManager.getInstance().openOptions(this.strings.get(77), (byte)1);
                            }
                            else {
                                this.showTicker(this.emptyError);
                            }
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                return;
            }
            case 24: {
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                if (this.nameField.getString().indexOf(" ") != -1 || this.nameField.getString().indexOf("　") != -1) {
                    this.showTicker(this.strings.get(76));
                    return;
                }
                // As in states 19 and 20, a valid count has 2 to 6 trimmed characters. One
                // character is rejected with a message, and more than 6 returns silently.
                final byte count = (byte)this.nameField.getString().trim().length();
                if (count <= 1) {
                    this.nameField.setString("");
                    this.showTicker(this.tooShortError);
                    return;
                }
                if (count > 6) {
                    return;
                }
                final String inputValue = this.nameField.getString().trim();
                // The item position stored by openCountEdit goes with the text.
                // GameState.sendCount is then reset.
                HudController.getInstance().sendItemOperation((byte)12, (byte)1, this.caretPos, 0, inputValue);
                GameState.getInstance().sendCount = 0;
                this.goBack();
                return;
            }
            case 40: {
                // The selection and caret are captured before any branch, so they are kept even
                // when this command leaves the form for the tag picker.
                this.selectedOption = (byte)this.optionGroup.getSelectedIndex();
                this.caretPos = this.mainField.getCaretPosition();
                if (command == this.thirdCommand) {
                    this.editText = this.mainField.getString();
                    GameState.getInstance().busyState = 2;
                    this.bracketCount = 0;
                    // This branch switches screens directly instead of calling goBack, so
                    // instance, editText, caretPos and mainField survive for insertTag, which
                    // later splices a tag in and shows this form again.
                    GameState2.getInstance().setScreen(GameCanvas.getInstance());
                    GameState2.getInstance().setState((byte)3);
                    ActionManager.getInstance().sendRequest((byte)10, this.strings.get(89));
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openBag((byte)1, (byte)0, 0);
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openBag((byte)1, (byte)0, 0);
                    return;
                }
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.extraCommand) {
                    this.editText = this.mainField.getString();
                    GameState2.getInstance().setScreen(GameCanvas.getInstance());
                    // This command also leaves without goBack, so the saved editText and the form
                    // itself remain available.
                    GameState2.getInstance().setState((byte)11);
                    TaskQueue.getInstance().flush();
                    return;
                }
                if (command != this.okCommand) {
                    this.editText = this.mainField.getString();
                    this.editText.substring(0, this.caretPos);
                    this.editText.substring(this.caretPos);
                    return;
                }
                final String name = this.nameField.getString();
                // A name is required, and may not be the own nickname, only when row 0
                // (levelOptions[0]) is selected.
                if (name != null && name.length() < 1 && this.selectedOption == 0) {
                    this.showTicker(this.tooShortError);
                    // Any item beyond the three built by state 40 is removed, which returns the
                    // form to its main, name and choice layout.
                    if (this.size() != 3) {
                        this.delete(3);
                    }
                    return;
                }
                if (name != null && this.selectedOption == 0 && name.equals(Avatar.player.nickname)) {
                    this.showTicker(this.sameAsSelfError);
                    return;
                }
                final String content = this.mainField.getString();
                if (content == null) {
                    this.showTicker(this.emptyError);
                    if (this.size() != 3) {
                        this.delete(3);
                    }
                    return;
                }
                // Rows are matched by text, so a missing guild or team row cannot shift the
                // mapping. levelOptions 0, 2 and 3 map to 0, 1 and 2; self maps to 4, other to 3,
                // and levelOptions[1] to 10.
                int adjustedIndex = 0;
                final String choiceText = this.optionGroup.getString((int)this.selectedOption);
                if (choiceText.equals(this.levelOptions[0])) {
                    adjustedIndex = 0;
                }
                else if (choiceText.equals(this.levelOptions[2])) {
                    adjustedIndex = 1;
                }
                else if (choiceText.equals(this.levelOptions[3])) {
                    adjustedIndex = 2;
                }
                else if (choiceText.equals(this.selfOption)) {
                    adjustedIndex = 4;
                }
                else if (choiceText.equals(this.otherOption)) {
                    adjustedIndex = 3;
                }
                else if (choiceText.equals(this.levelOptions[1])) {
                    adjustedIndex = 10;
                }
                // Markers are stripped before sending. If nothing is left, the field is cleared
                // and string 90 is shown.
                final String stripped = this.stripMarkers(content);
                if (stripped.length() <= 0) {
                    this.showTicker(this.strings.get(90));
                    this.mainField.setString("");
                    return;
                }
                this.bracketCount = 0;
                // The mapped channel is stored, so the next state 40 form gets the matching title
                // and preselected row.
                GameState.getInstance().optionIndex = (byte)adjustedIndex;
                HudController.getInstance().send(stripped, (byte)adjustedIndex, name);
                this.goBack();
                return;
            }
            case 41: {
                this.caretPos = this.mainField.getCaretPosition();
                if (command == this.thirdCommand) {
                    this.editText = this.mainField.getString();
                    GameState.getInstance().busyState = 2;
                    this.bracketCount = 0;
                    GameState2.getInstance().setScreen(GameCanvas.getInstance());
                    GameState2.getInstance().setState((byte)3);
                    // This branch has no return of its own. Its command matches none of the tests
                    // below, so the handler ends at the non-OK return.
                    PanelManager.getInstance().changeState((byte)10, this.strings.get(89));
                }
                if (command == this.cancelCommand) {
                    this.goBack();
                    return;
                }
                if (command == this.extraCommand) {
                    this.editText = this.mainField.getString();
                    GameState2.getInstance().setScreen(GameCanvas.getInstance());
                    GameState2.getInstance().setState((byte)11);
                    TaskQueue.getInstance().flush();
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                // The text is trimmed and must not be empty, and after stripping markers it still
                // needs at least one character.
                final String rawGroup = this.mainField.getString().trim();
                if (rawGroup.length() < 1) {
                    this.showTicker(this.emptyError);
                    return;
                }
                final String group = this.stripMarkers(rawGroup);
                if (group.length() <= 0) {
                    this.showTicker(this.strings.get(90));
                    this.mainField.setString("");
                    return;
                }
                HudController.getInstance().send(group, (byte)0, this.currentText);
                this.goBack();
                return;
            }
            case 45: {
                this.selectedOption = (byte)this.optionGroup.getSelectedIndex();
                this.caretPos = this.mainField.getCaretPosition();
                if (command == this.cancelCommand) {
                    // Cancel rebuilds state 40 on this same object and leaves optionIndex
                    // unchanged.
                    this.buildForm((byte)40);
                    return;
                }
                if (command != this.okCommand) {
                    return;
                }
                int adjustedIndex = 0;
                final String choiceText = this.optionGroup.getString((int)this.selectedOption);
                if (choiceText.equals(this.levelOptions[0])) {
                    adjustedIndex = 0;
                }
                else if (choiceText.equals(this.levelOptions[2])) {
                    adjustedIndex = 1;
                }
                else if (choiceText.equals(this.levelOptions[3])) {
                    adjustedIndex = 2;
                }
                else if (choiceText.equals(this.selfOption)) {
                    adjustedIndex = 4;
                }
                else if (choiceText.equals(this.otherOption)) {
                    adjustedIndex = 3;
                }
                else if (choiceText.equals(this.levelOptions[1])) {
                    adjustedIndex = 10;
                }
                // The mapping matches state 40's OK handler. Storing it and then rebuilding state
                // 40 updates the title and preselected row to the chosen channel.
                GameState.getInstance().optionIndex = (byte)adjustedIndex;
                this.buildForm((byte)40);
                return;
            }
        } }
        catch (Exception e) {
            // Any exception from a handler, such as a failed parse or an out-of-range index, is
            // printed, and the form returns to the canvas.
            e.printStackTrace();
            this.goBack();
        }
    }
    
    private void showTicker(final String s) {
        // String 91 is put before every message. The ticker remains until the next command clears
        // it.
        this.ticker = new Ticker(this.strings.get(91) + s);
        this.setTicker(this.ticker);
    }
    
    public void goBack() {
        // The canvas is shown before reset, so this object is already off screen when its
        // references are dropped.
        GameState2.getInstance().setScreen(GameCanvas.getInstance());
        this.reset();
    }
    
    public void reset() {
        this.okCommand = null;
        this.extraCommand = null;
        this.cancelCommand = null;
        this.nameField = null;
        this.mainField = null;
        this.optionGroup = null;
        // Clearing instance ties the life of this object to one dialog. The next getInstance
        // starts with default values, such as selectedOption 1.
        EffectManager.instance = null;
        this.cleanupCommand = null;
    }
    
    // Removes line breaks and "#S" markers and turns "#F26" into "#F25", dropping what follows it.
    // The loop counters fall back to 1 after every pass.
    private String stripMarkers(String s) {
        for (short idx = 0; idx < s.length(); idx = 1) {
            // Each pass removes the first line break it finds. The loop ends when none remain, and
            // an empty string skips it entirely. Example: "a\nb#Sc" gives "ab#Sc" here and "abc"
            // after the next loop.
            final int nlPos = s.indexOf("\n");
            if (nlPos == -1) {
                break;
            }
            final String before = s.substring(0, nlPos);
            final String after = s.substring(nlPos + 1);
            s = before + after;
        }
        for (short idx = 0; idx < s.length(); idx = 1) {
            final int mark = s.indexOf("#S");
            if (mark == -1) {
                break;
            }
            final String before = s.substring(0, mark);
            final String after = s.substring(mark + 2);
            s = before + after;
        }
        for (short idx = 0; idx < s.length(); idx = 1) {
            final int mark = s.indexOf("#F26");
            if (mark == -1) {
                break;
            }
            // Example: "hi#F26xyz" keeps "hi#F2" and appends "5", which gives "hi#F25". The kept
            // prefix ends before the old "6", so the next pass finds no "#F26" and stops.
            final String before = s.substring(0, mark + 3);
            s.substring(mark + 3, mark + 4);
            s = before + "5";
        }
        return s;
    }
    
    /**
     * mainField must still exist, so this works only on a form that goBack has not reset since it
     * was built.
     */
    public void setMainText(final String mainText) {
        this.mainField.setString(mainText);
        this.show();
    }
    
    private Vector splitBrackets(final String s) {
        String rest = s;
        final Vector tokens = new Vector();
        // Collects each "[...]" span in order. Example: "ab[w3]cd[z5]" gives start 2 and end 4, so
        // the token is "[w3]". The scan then restarts on "cd[z5]", which yields "[z5]", and the
        // empty rest ends the loop.
        for (int i = 1; i <= rest.length(); ++i) {
            final int start = rest.indexOf("[");
            // end is the span length from the first "[" through the first "]". A "]" placed before
            // the "[", or missing altogether, makes it zero or negative.
            final int end = rest.indexOf("]") - start + 1;
            if (start != -1) {
                // A span that would reach past the remaining text, or an opening bracket with no
                // closing one after it, ends the scan, returning the tokens found so far.
                if (start + end > rest.length() || end <= 0) {
                    return tokens;
                }
                final String token = rest.substring(start, start + end);
                if (!token.equals("")) {
                    tokens.addElement(token);
                }
                rest = rest.substring(start + end);
                // Resetting i restarts the scan on the shortened rest. The loop therefore ends
                // only after a pass over rest finds no "[".
                i = 0;
            }
        }
        return tokens;
    }
    
    // Inserts a "[w..]" or "[z..]" tag at the caret unless the text already holds more than two tags.
    public void insertTag(final byte tagType, final byte tagValue) {
        try {
            // busyState goes back to 0 here. The tag command of states 40 and 41 sets it to 2 when
            // it leaves for the picker.
            GameState.getInstance().busyState = 0;
            StringBuffer buf = null;
            if (this.editText != null && !this.editText.equals("")) {
                final Vector substrs = this.splitBrackets(this.editText);
                for (int i = 0; i < substrs.size(); ++i) {
                    final String substr = (String)substrs.elementAt(i);
                    if (substr.indexOf("[") != -1 && substr.endsWith("]")) {
                        ++this.bracketCount;
                    }
                }
            }
            // bracketCount is added to, not set, by the count above. With three tags already in
            // editText the count is 3, so a toast is shown and nothing is inserted.
            if (this.bracketCount > 2) {
                GameCanvas.getInstance().showToastMessage(this.strings.get(92));
            }
            else {
                buf = new StringBuffer();
                buf.append("[");
                if (tagType == 0) {
                    buf.append("w");
                }
                else {
                    buf.append("z");
                }
                // The byte value is appended in decimal. Example: tagType 1 with value 7 builds
                // "[z7]", and any type other than 0 gives "z".
                buf.append(tagValue);
                buf.append("]");
                if (this.editText != null) {
                    final String before = this.editText.substring(0, this.caretPos);
                    final String after = this.editText.substring(this.caretPos);
                    // The caret moves to just after the new tag. Example: editText "hello" with
                    // caretPos 2 becomes "he[z7]llo" with caretPos 6. A caretPos beyond the text
                    // makes substring throw, and the catch shows string 93.
                    this.caretPos = (before + buf.toString()).length();
                    this.editText = before + buf.toString() + after;
                    this.mainField.setString(this.editText);
                    this.bracketCount = 0;
                    GameCanvas.getInstance().dialogState = 1;
                    GameCanvas.getInstance().dialogState = 0;
                    PanelManager.getInstance().onCancel();
                }
                else {
                    this.mainField.setString(buf.toString());
                    this.bracketCount = 0;
                    GameCanvas.getInstance().dialogState = 1;
                    GameCanvas.getInstance().dialogState = 0;
                    PanelManager.getInstance().onCancel();
                }
            }
            // The form is shown again even when the tag was refused, so the user returns to the
            // saved text.
            this.show();
        }
        catch (Exception e) {
            GameCanvas.getInstance().showToastMessage(this.strings.get(93));
        }
    }
    
    public void insertStyleTag(final byte styleType, final byte styleValue) {
        try {
            StringBuffer buf = null;
            if (this.editText != null && !this.editText.equals("")) {
                final Vector substrs = this.splitBrackets(this.editText);
                for (int i = 0; i < substrs.size(); ++i) {
                    final String substr = (String)substrs.elementAt(i);
                    if (substr.indexOf("[") != -1 && substr.endsWith("]")) {
                        ++this.bracketCount;
                    }
                }
            }
            if (this.bracketCount > 2) {
                GameCanvas.getInstance().showToastMessage(this.strings.get(92));
            }
            else {
                buf = new StringBuffer();
                buf.append("[");
                // Only style types 36 to 39 and 45 add a letter. For any other type, the tag is
                // just the value in brackets, such as "[4]".
                switch (styleType) {
                    case 36: {
                        buf.append("y");
                        break;
                    }
                    case 37: {
                        buf.append("c");
                        break;
                    }
                    case 38: {
                        buf.append("r");
                        break;
                    }
                    case 39: {
                        buf.append("t");
                        break;
                    }
                    case 45: {
                        buf.append("p");
                        break;
                    }
                }
                buf.append(styleValue);
                buf.append("]");
                // Insertion works as in insertTag, and string 94 is shown on success. Unlike
                // insertTag, this method neither resets busyState nor calls show.
                if (this.editText != null) {
                    final String before = this.editText.substring(0, this.caretPos);
                    final String after = this.editText.substring(this.caretPos);
                    this.caretPos = (before + buf.toString()).length();
                    this.editText = before + buf.toString() + after;
                    this.mainField.setString(this.editText);
                    this.bracketCount = 0;
                    GameCanvas.getInstance().showToastMessage(this.strings.get(94));
                    GameCanvas.getInstance().dialogState = 1;
                    GameCanvas.getInstance().dialogState = 0;
                    PanelManager.getInstance().onCancel();
                }
                else {
                    this.mainField.setString(buf.toString());
                    this.bracketCount = 0;
                    GameCanvas.getInstance().showToastMessage(this.strings.get(94));
                    GameCanvas.getInstance().dialogState = 1;
                    GameCanvas.getInstance().dialogState = 0;
                    PanelManager.getInstance().onCancel();
                }
            }
        }
        catch (Exception e) {
            GameCanvas.getInstance().showToastMessage(this.strings.get(93));
        }
    }
}
