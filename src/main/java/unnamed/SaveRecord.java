/*
 * Holds one game record's fields and converts it to and from a fixed-order binary layout built
 * with DataOutputStream and DataInputStream. The byte-array constructor reads the fields in
 * exactly the order serialize writes them, so a field added, removed or retyped must change both
 * methods at the same position. Both methods catch every exception and only print it. A truncated
 * or malformed buffer leaves the remaining fields at their initializer values, and a failed write
 * makes serialize return null. The no-argument constructor gives a record with those defaults,
 * ready to be filled and serialized.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class SaveRecord {
	public String[] optionNames;
	public int experience = 0;
	public int timestamp;
	public int extraTotal;
	public int extraCount;
	/**
	 * These initializers matter only for records built with the no-argument constructor, or for
	 * fields a failed read never reached; a complete read overwrites every serialized field.
	 */
	public int groupId = -1;
	public int damageBase;
	public int goldPrice = 0;
	public int attributeBits;
	public int formatVersion;
	/**
	 * parentId is an int but is stored as a 16-bit short, so only -32768 to 32767 round-trip;
	 * 40000 would read back as -25536.
	 */
	public int parentId = -1;

	public short categoryCode;
	public short[] extraShorts;
	public short rarity;
	public short attackPower;
	public short maxHp;
	public short levelMax;
	public short extraValue;
	public short stackLimit = 1;
	public short levelMin;
	public short maxMp;
	public short costValue;
	public short defensePower;
	public short rangeStat;
	public short speedStat;

	public byte elementType = 0;
	public byte buffType = -1;
	public byte visibility = 0;
	public byte ownerType = -1;
	public byte category;
	public byte tier;
	public byte extraFlag = -1;
	public byte extraMode;
	public byte quality = 1;
	public byte classMask;
	public byte slotIndex = -1;
	public byte skillId = -1;
	public byte equipSlot = 1;
	public byte sellType = 0;
	public byte buyLevel = 0;
	public byte mapId;

	public byte[] payload;
	public byte[] blobData;
	public byte[] iconData;
	public byte[] extraBytes;

	public String title;
	/**
	 * Every string that serialize writes must be non-null. writeUTF throws on null, and on text
	 * whose modified UTF-8 form exceeds 65535 bytes, and either case makes serialize return null.
	 */
	public String description = "";
	public String mailSubject = "";
	public String name = "";
	public String iconPath = "";
	public String effectText = "";
	public String soundName = "";
	public String modelPath = "";
	public String tooltip = "";
	public String extraLabel;

	public String keyword = "";
	public String frameName = "";
	public String mailBody = "";

	public boolean tradable;
	// held in memory only, like title and extraLabel
	public short remaining;
	public int parentType;
	public int buyPrice;
	public int sellPrice;
	public int index;
	public int value;
	public byte effectType;
	public String owner;
	// Stored as flat (int, String, int) triplets
	public Vector subItems;

	public SaveRecord() {
	}

	public SaveRecord(byte[] data) {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(is);

		try {
			// formatVersion is read like any other field; nothing here branches on it, so every
			// record is read with this one layout.
			this.formatVersion = dis.readInt();
			this.attributeBits = dis.readInt();
			this.categoryCode = dis.readShort();
			this.timestamp = dis.readInt();
			this.parentId = dis.readShort();
			this.levelMin = dis.readShort();
			this.levelMax = dis.readShort();
			this.rarity = dis.readShort();
			this.costValue = dis.readShort();
			this.defensePower = dis.readShort();
			this.attackPower = dis.readShort();
			this.speedStat = dis.readShort();
			this.rangeStat = dis.readShort();
			this.name = dis.readUTF();
			this.description = dis.readUTF();
			this.iconPath = dis.readUTF();
			this.buyLevel = dis.readByte();
			this.effectText = dis.readUTF();
			this.sellType = dis.readByte();
			this.soundName = dis.readUTF();
			this.modelPath = dis.readUTF();
			this.tooltip = dis.readUTF();
			this.stackLimit = dis.readShort();
			this.quality = dis.readByte();
			this.goldPrice = dis.readInt();
			this.elementType = dis.readByte();
			this.equipSlot = dis.readByte();
			this.classMask = dis.readByte();
			this.tradable = dis.readBoolean();
			this.skillId = dis.readByte();
			this.slotIndex = dis.readByte();
			this.groupId = dis.readInt();
			this.buffType = dis.readByte();
			this.experience = dis.readInt();
			this.maxHp = dis.readShort();
			this.maxMp = dis.readShort();
			this.tier = dis.readByte();
			this.keyword = dis.readUTF();
			this.frameName = dis.readUTF();
			this.category = dis.readByte();
			this.ownerType = dis.readByte();
			this.mapId = dis.readByte();
			this.mailSubject = dis.readUTF();
			this.mailBody = dis.readUTF();
			// A count of 0 or less leaves extraBytes null rather than empty. serialize writes both
			// null and empty arrays as 0, so an empty array comes back as null.
			int count = dis.readInt();
			if (count > 0) {
				this.extraBytes = new byte[count];
			}

			for (int i = 0; i < count; ++i) {
				this.extraBytes[i] = dis.readByte();
			}

			// The same rule holds here: zero shorts read back as a null extraShorts.
			int shortCount = dis.readInt();
			if (shortCount > 0) {
				this.extraShorts = new short[shortCount];
			}

			for (int i = 0; i < shortCount; ++i) {
				this.extraShorts[i] = dis.readShort();
			}

			this.extraFlag = dis.readByte();
			this.extraValue = dis.readShort();
			this.extraTotal = dis.readInt();
			// The stored number counts Vector elements, three per entry, so 6 means two (key,
			// text, value) entries; an empty list reads back as a null subItems.
			int size = dis.readInt() / 3;
			if (size > 0) {
				// The capacity of size * 3 elements, growing by 3, holds every stored entry
				// without resizing.
				this.subItems = new Vector(size * 3, 3);
			}
			for (int i = 0; i < size; ++i) {
				int key = dis.readInt();
				String text = dis.readUTF();
				int third = dis.readInt();
				// Values are boxed as Integer because a Vector holds only objects; serialize casts
				// them back at the same positions.
				this.subItems.addElement(new Integer(key));
				this.subItems.addElement(text);
				this.subItems.addElement(new Integer(third));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public byte[] serialize() {
		// Stays null if any write throws, so callers must handle a null result.
		byte[] returnData = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(this.formatVersion);
			dos.writeInt(this.attributeBits);
			dos.writeShort(this.categoryCode);
			dos.writeInt(this.timestamp);
			dos.writeShort(this.parentId);
			dos.writeShort(this.levelMin);
			dos.writeShort(this.levelMax);
			dos.writeShort(this.rarity);
			dos.writeShort(this.costValue);
			dos.writeShort(this.defensePower);
			dos.writeShort(this.attackPower);
			dos.writeShort(this.speedStat);
			dos.writeShort(this.rangeStat);
			dos.writeUTF(this.name);
			dos.writeUTF(this.description);
			dos.writeUTF(this.iconPath);
			dos.writeByte(this.buyLevel);
			dos.writeUTF(this.effectText);
			dos.writeByte(this.sellType);
			dos.writeUTF(this.soundName);
			dos.writeUTF(this.modelPath);
			dos.writeUTF(this.tooltip);
			dos.writeShort(this.stackLimit);
			dos.writeByte(this.quality);
			dos.writeInt(this.goldPrice);
			dos.writeByte(this.elementType);
			dos.writeByte(this.equipSlot);
			dos.writeByte(this.classMask);
			dos.writeBoolean(this.tradable);
			dos.writeByte(this.skillId);
			dos.writeByte(this.slotIndex);
			dos.writeInt(this.groupId);
			dos.writeByte(this.buffType);
			dos.writeInt(this.experience);
			dos.writeShort(this.maxHp);
			dos.writeShort(this.maxMp);
			dos.writeByte(this.tier);
			dos.writeUTF(this.keyword);
			dos.writeUTF(this.frameName);
			dos.writeByte(this.category);
			dos.writeByte(this.ownerType);
			dos.writeByte(this.mapId);
			dos.writeUTF(this.mailSubject);
			dos.writeUTF(this.mailBody);
			int count = 0;
			if (this.extraBytes != null) {
				count = this.extraBytes.length;
			}

			dos.writeInt(count);

			for (int i = 0; i < count; ++i) {
				dos.writeByte(this.extraBytes[i]);
			}

			int shortCount = 0;
			if (this.extraShorts != null) {
				shortCount = this.extraShorts.length;
			}

			dos.writeInt(shortCount);

			for (int i = 0; i < shortCount; ++i) {
				dos.writeShort(this.extraShorts[i]);
			}

			dos.writeByte(this.extraFlag);
			dos.writeShort(this.extraValue);
			dos.writeInt(this.extraTotal);
			// The raw element count is written, but only whole triplets are. For 7 elements, 7 is
			// written with two entries, and the reader's 7 / 3 = 2 reads back exactly those two.
			if (this.subItems != null && !this.subItems.isEmpty()) {
				dos.writeInt(this.subItems.size());

				for (int j = 0; j < this.subItems.size() / 3; ++j) {
					// Each triplet must be Integer, String, Integer; any other type throws
					// ClassCastException, which the catch turns into a null return.
					int firstElement = ((Integer) this.subItems.elementAt(j * 3 + 0)).intValue();
					String secondElement = (String) this.subItems.elementAt(j * 3 + 1);
					int thirdElement = ((Integer) this.subItems.elementAt(j * 3 + 2)).intValue();
					dos.writeInt(firstElement);
					dos.writeUTF(secondElement);
					dos.writeInt(thirdElement);
				}
			} else {
				dos.writeInt(0);
			}

			// The bytes are taken before the streams close; DataOutputStream writes straight
			// through to the ByteArrayOutputStream, so nothing is left buffered.
			returnData = baos.toByteArray();
			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnData;
	}
}
