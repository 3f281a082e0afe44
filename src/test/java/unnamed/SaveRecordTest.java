// SaveRecord.serialize and the reading constructor round-trip a record.
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import java.util.Vector;
import org.junit.Test;

/**
 * The round trip checks every field this test sets, read back from a fresh record.
 */
public class SaveRecordTest {
    @Test
    public void roundTrip() {
        SaveRecord item = new SaveRecord();
        item.formatVersion = 7;
        item.attributeBits = 123456;
        item.categoryCode = 305;
        item.stackLimit = 20;
        item.goldPrice = 9900;
        item.name = "回城卷轴";
        item.description = "使用后回到主城";
        item.tradable = true;
        item.mailBody = "body";
        item.extraBytes = new byte[] {1, 2, 3};
        // The -5 checks that a negative short keeps its sign through the bytes.
        item.extraShorts = new short[] {-5, 500};
        item.extraTotal = 42;
        // Vector.equals compares the elements in order using their own equals. So the Integers and
        // Strings must come back with the same types and in the same positions.
        item.subItems = new Vector();
        item.subItems.addElement(new Integer(1));
        item.subItems.addElement("甲");
        item.subItems.addElement(new Integer(10));
        item.subItems.addElement(new Integer(2));
        item.subItems.addElement("乙");
        item.subItems.addElement(new Integer(20));

        // The serialized bytes go straight into the reading constructor, with nothing in between.
        SaveRecord copy = new SaveRecord(item.serialize());
        assertEquals(7, copy.formatVersion);
        assertEquals(123456, copy.attributeBits);
        assertEquals(305, copy.categoryCode);
        assertEquals(20, copy.stackLimit);
        assertEquals(9900, copy.goldPrice);
        assertEquals("回城卷轴", copy.name);
        assertEquals("使用后回到主城", copy.description);
        assertEquals(true, copy.tradable);
        assertEquals("body", copy.mailBody);
        // assertArrayEquals compares the contents of the arrays, since an array's own equals
        // compares only identity.
        assertArrayEquals(new byte[] {1, 2, 3}, copy.extraBytes);
        assertArrayEquals(new short[] {-5, 500}, copy.extraShorts);
        assertEquals(42, copy.extraTotal);
        assertEquals(item.subItems, copy.subItems);
    }
}
