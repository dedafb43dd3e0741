package com.drabedex.sleepmusic.internal.util.codec;

/**
 * 提供Base64解码功能
 */
public class Base64 {

    /**
     * Chunk 分隔符.
     */
    static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();

    /**
     * 用于解码的数组.
     */
    private static byte[] decodeTable = new byte[255];

    static {
        // Every slot starts as 0xff, which isBase64 treats as outside the alphabet.
        for (int i = 0; i < 255; i++) {
            decodeTable[i] = (byte) 0xff;
        }
        // 初始化解码数组.
        for (int i = 'Z'; i >= 'A'; i--) {
            // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51, '0'..'9' to 52..61, '+' to 62 and '/' to
            // 63.
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    /**
     * 用于编码的数组
     */
    private static byte[] encodeTable = new byte[64];
    static {
        // 初始化编码数组.
        for (int i = 0; i <= 25; i++) {
            // This table is the inverse of decodeTable: index 0 is 'A', 26 is 'a', 52 is '0'.
            encodeTable[i] = (byte) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (byte) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (byte) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';

    }

    /**
     * 检测是否为 Base64 编码字符.
     *
     * @param octet
     * @return 如果提供的字符是表中的字符则返回true, 否则返回false
     */
    private static boolean isBase64(byte octet) {
        // '=' counts as Base64 here, so padding survives discardNonBase64 and can be read by the
        // decoder. Bytes with the high bit set are negative and never in the alphabet.
        return octet == '=' || (octet >= 0 && decodeTable[octet] != (byte) 0xff);
    }

    /**
     * 解码 Base64 数据, 非 Base64 字符会被忽略.
     *
     * @param arrayOctet
     * @return 解码后的数据
     */
    public static byte[] decodeBase64(byte[] arrayOctet) {
        byte[] decodeByte;
        int groupCount = 0;
        // Line breaks and other non-alphabet bytes are dropped first, so chunked input decodes
        // like a single line.
        arrayOctet = discardNonBase64(arrayOctet);

        // tricky case: 先判断解码byte数组的大小
        if (arrayOctet.length == 0) {
            decodeByte = new byte[0];
        }

        // 获取字符分隔的数量
        groupCount = arrayOctet.length / 4;
        // 去掉最后用于分隔的字符数
        int lastData = arrayOctet.length;
        // 从后往前去掉末尾的等号
        for (int i = lastData; i != 0 && (arrayOctet[i - 1] == '='); i--) {
            // When every byte is '=', lastData drops to 0 and an empty array is returned below.
            if (i == 1) {
                lastData = 0;
                break;
            }
            lastData--;
        }
        // 全部是等号时返回空数组
        if (lastData == 0) {
            return new byte[0];
        }
        // Output size is the non-padding characters minus the number of groups. "TWFuTQ==" has 6
        // such characters and 2 groups, giving 4 bytes.
        decodeByte = new byte[lastData - groupCount];

        // Only whole four-character groups are decoded; trailing characters past the last full
        // group are not read.
        for (int i = 0; i < groupCount; i++) {
            byte b3, b4;
            byte b1 = arrayOctet[i * 4 + 0];
            byte b2 = arrayOctet[i * 4 + 1];
            byte b3Tmp = arrayOctet[i * 4 + 2];
            byte b4Tmp = arrayOctet[i * 4 + 3];
            b1 = decodeTable[b1];
            b2 = decodeTable[b2];

            // 没有填充字符时解码完整的三个字节
            if (b3Tmp != '=' && b4Tmp != '=') {
                b3 = decodeTable[b3Tmp];
                b4 = decodeTable[b4Tmp];
                // Four 6-bit values fill three bytes. b1 supplies the top six bits of the first
                // byte and b2 its low two.
                decodeByte[i * 3 + 0] = (byte) (b1 << 2 | b2 >> 4);
                decodeByte[i * 3 + 1] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2 & 0xf));
                decodeByte[i * 3 + 2] = (byte) (b3 << 6 | b4);
            } else if (b3Tmp == '=') {
                // '=' in the third place means the group holds a single byte.
                decodeByte[i * 3 + 0] = (byte) (b1 << 2 | b2 >> 4);
            } else if (b4Tmp == '=') {
                // '=' only in the fourth place means the group holds two bytes.
                b3 = decodeTable[b3Tmp];
                decodeByte[i * 3 + 0] = (byte) (b1 << 2 | b2 >> 4);
                decodeByte[i * 3 + 1] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2 & 0xf));
            }
        }
        return decodeByte;
    }

    /**
     * 移除所有非 Base64 编码字符.
     *
     * @param arrayOctet
     * @return 移除所有非 Base64 编码字符
     */
    static byte[] discardNonBase64(byte[] arrayOctet) {
        // Accepted bytes are copied in order, then trimmed to the count kept. The input array is
        // not modified.
        byte data[] = new byte[arrayOctet.length];
        int count = 0;
        for (int i = 0; i < arrayOctet.length; i++) {
            if (isBase64(arrayOctet[i])) {
                data[count++] = arrayOctet[i];
            }
        }

        byte[] elems = new byte[count];
        System.arraycopy(data, 0, elems, 0, count);

        return elems;
    }

    /**
     * 解码
     *
     * @param pArray A byte array containing Base64 character data
     * @return a byte array containing binary data
     */
    public byte[] decode(byte[] pArray) {
        // Instance form of decodeBase64, with the same behaviour.
        return decodeBase64(pArray);
    }

}
