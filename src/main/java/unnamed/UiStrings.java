// Texts of the input forms: name-input title and the security questions.
package unnamed;

public class UiStrings {
    public static final String inputTitle = "输入名称";
    public static final String[] choiceItems = {"我的出生地是？", "我母亲的名字是？", "我最喜欢的食物是？", "我的小学名称是？"};
}
