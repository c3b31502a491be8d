/*
 * Checks that encrypt changes the text and decrypt restores it exactly, using non-ASCII text so
 * both UTF-8 conversions are exercised.
 */
package xm.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class XmIDEATest {
	@Test
	void decryptGivesBackWhatEncryptHid() throws Exception{
		String text = "db_user 비밀번호";
		String encrypted = XmIDEA.encrypt(text);
		assertNotEquals(text, encrypted);
		assertEquals(text, XmIDEA.decrypt(encrypted));
	}
}
