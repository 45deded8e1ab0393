package com.fennolio.redirection;

/**
 * Video client of an AST2000 or AST2100 SP: holds the decoder whose image the
 * panel shows and the frame size the SP scales to.
 */
public class ASTVideoClient {

	public ASTDecoder m_decode;
	private final boolean ast2100;
	private int prevdestwidth = 1024;
	private int prevdestheight = 768;

	/**
	 * @param ast2100 true for an AST2100 SP, false for AST2000
	 */
	public ASTVideoClient(boolean ast2100) {
		this.ast2100 = ast2100;
		m_decode = new ASTDecoder(prevdestwidth, prevdestheight);
	}

	/**
	 * Decodes one frame
	 * @param data the frame payload
	 * @throws DecodingException when the frame does not fit its format
	 */
	public void decode(byte[] data) throws DecodingException {
		throw new DecodingException("AST video decoding is not available yet");
	}

	/**
	 * The SP scales its frames to this size from now on
	 */
	public void setResolution(int destwidth, int destheight) {
		prevdestwidth = destwidth;
		prevdestheight = destheight;
	}

	/**
	 * The SP confirmed the compression mode and RC4 settings of its frames (AST2100)
	 */
	public void setCompression(byte mode, boolean rc4Enable, boolean rc4Reset) {
	}

	public int getPrevdestwidth() {
		return prevdestwidth;
	}

	public int getPrevdestheight() {
		return prevdestheight;
	}
}
