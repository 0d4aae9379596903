/*
 * Checked exception carrying a message and an int ecra value read back through getEcra. ecra stays
 * 0 unless the two-argument message constructor or setEcra sets it.
 */
package pt.vodafone.dador;

public class DadorException extends Exception {

	private static final long serialVersionUID = 1L;
	int ecra;

	public DadorException() {
		super();
	}

	public DadorException(String message, int ecra) {
		super(message);
		this.ecra=ecra;
	}

	public DadorException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getEcra() {
		return ecra;
	}

	public void setEcra(int ecra) {
		this.ecra = ecra;
	}



}
