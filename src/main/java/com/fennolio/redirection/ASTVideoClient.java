package com.fennolio.redirection;

import com.fennolio.redirection.protocol.FrameCipher;

/**
 * Video client of an AST2000 or AST2100 SP: holds the decoder whose image the
 * panel shows, the frame size the SP scales to and, for AST2100, the compression
 * mode and RC4 settings the SP confirmed.
 */
public class ASTVideoClient {

	public ASTDecoder m_decode;
	private final FrameCipher cipher;
	/**
	 * This is the SP's frame size until setResolution reports another.
	 */
	private int prevdestwidth = 1024;
	private int prevdestheight = 768;
	private boolean rc4Enable = false;
	private boolean rc4Reset = false;

	/**
	 * @param ast2100 true for an AST2100 SP, false for AST2000
	 * @param user the login user, from which the RC4 key is derived
	 * @param password the login password, from which the RC4 key is derived
	 */
	public ASTVideoClient(boolean ast2100, String user, String password) {
		// AST2100 frames are read as YUV420 until setCompression confirms a mode.
		m_decode = new ASTDecoder(prevdestwidth, prevdestheight, ast2100 ? ASTDecoder.YUV420 : ASTDecoder.RGB565);
		cipher = new FrameCipher(user, password);
	}

	/**
	 * Decodes one frame, decrypting it first when RC4 is on
	 * @param data the frame payload
	 * @throws DecodingException when the frame does not fit its format
	 */
	public void decode(byte[] data) throws DecodingException {
		// The whole payload, box header included, goes through the cipher before decoding.
		m_decode.decode(rc4Enable ? cipher.apply(data, rc4Reset) : data);
	}

	/**
	 * The SP scales its frames to this size from now on
	 */
	public void setResolution(int destwidth, int destheight) {
		prevdestwidth = destwidth;
		prevdestheight = destheight;
		// The decoder keeps its image when the size is unchanged and makes a new one otherwise, so
		// fetch the image again after a change.
		m_decode.setSize(destwidth, destheight);
	}

	/**
	 * The SP confirmed the compression mode and RC4 settings of its frames (AST2100);
	 * the RC4 key stream starts anew
	 */
	public void setCompression(byte mode, boolean rc4Enable, boolean rc4Reset) {
		m_decode.setMode(mode);
		this.rc4Enable = rc4Enable;
		this.rc4Reset = rc4Reset;
		// This restarts on every confirmation, even with RC4 off.
		cipher.restart();
	}

	/** @return the width of the frames the SP sends */
	public int getPrevdestwidth() {
		return prevdestwidth;
	}

	/** @return the height of the frames the SP sends */
	public int getPrevdestheight() {
		return prevdestheight;
	}
}
