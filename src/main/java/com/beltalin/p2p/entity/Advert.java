/*
 * Holds an advert's url and imgUrl, filled one string pair at a time; any other key is ignored.
 */
package com.beltalin.p2p.entity;

public class Advert extends JsonSerializable {

	private static final long serialVersionUID = -17797678238261091L;

	public String url;
	public String imgUrl;

	@Override
	protected void setParam(String key, String value) {
		if (key.equals("url"))
			this.url = value;
		else if (key.equals("imgUrl"))
			this.imgUrl = value;

	}

}
