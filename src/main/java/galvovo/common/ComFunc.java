/*
 * Converts between an int and its little-endian bytes at an offset, lowest byte first: reading
 * bytes 0x34 0x12 with count 2 gives 0x1234, and writing 0x1234 with count 2 puts those two bytes
 * back.
 */
package galvovo.common;

/**
 * 公共函数：协议包头中的整数按小端序读写
 */
public class ComFunc {
	public static int byteArrayToInt(byte[] bytes, int offset, int count) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			value += ((int) bytes[offset + i] & 0xFF) << (8 * i);
		}
		return value;
	}

	public static void intToByteArray(int value, byte[] bytes, int offset, int count) {
		for (int i = 0; i < count; i++) {
			bytes[offset + i] = (byte) (value >> (8 * i) & 0xFF);
		}
	}
}
