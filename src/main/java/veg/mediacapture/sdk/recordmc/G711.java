package veg.mediacapture.sdk.recordmc;

/**
 * ITU-T G.711 companding of 16-bit linear PCM samples into 8-bit A-law or mu-law codes.
 */
public class G711 {

	/**
	 * A-law keeps the top 12 bits of the magnitude. Negative samples use the one's complement,
	 * so -1 and 0 code alike apart from the sign bit. Magnitudes up to 15 form segment 0 with a
	 * step of 1; each further segment doubles the step. The sign bit is set for positive samples
	 * and the even bits are inverted (XOR 0x55).
	 */
	public byte linear2alaw(short pcm) {
		int ix = pcm < 0 ? (~pcm) >> 4 : pcm >> 4;

		if (ix > 15) {
			int iexp = 1;
			while (ix > 16 + 15) {
				ix >>= 1;
				iexp++;
			}
			// Drops the leading 1 of the mantissa and puts the segment in bits 4 to 6.
			ix -= 16;
			ix += iexp << 4;
		}
		if (pcm >= 0)
			ix |= 0x80;

		return (byte) (ix ^ 0x55);
	}

	/**
	 * mu-law keeps the top 14 bits of the magnitude, adds the bias 33 and clips at 0x1FFF. The
	 * segment is the position of the highest set bit above bit 5, the mantissa the four bits
	 * below it. Both are inverted, and the sign bit is set for positive samples, so 0 codes as
	 * 0xFF and the largest positive sample as 0x80.
	 */
	public byte linear2ulaw(short pcm) {
		int absno = pcm < 0 ? ((~pcm) >> 2) + 33 : (pcm >> 2) + 33;
		if (absno > 0x1FFF)
			absno = 0x1FFF;

		int i = absno >> 6;
		int segno = 1;
		while (i != 0) {
			segno++;
			i >>= 1;
		}

		int high_nibble = 0x08 - segno;
		int low_nibble = 0x0F - ((absno >> segno) & 0x0F);
		int out = (high_nibble << 4) | low_nibble;
		if (pcm >= 0)
			out |= 0x80;

		return (byte) out;
	}
}
