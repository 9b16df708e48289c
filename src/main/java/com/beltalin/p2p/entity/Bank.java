/*
 * Holds one bank entry from the bank list; setParam stores bankCode, bankName and maxAmt as the
 * strings received and ignores other keys.
 */
package com.beltalin.p2p.entity;

public class Bank extends JsonSerializable {

	private static final long serialVersionUID = -3712149751149619454L;

	public String bankCode;
	public String bankName;
	public String maxAmt;

	@Override
	protected void setParam(String key, String value) {

		if (key.equals("bankCode"))
			this.bankCode = value;
		else if (key.equals("bankName"))
			this.bankName = value;
		else if(key.equals("maxAmt"))
			this.maxAmt = value;

	}

}
