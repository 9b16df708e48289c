package model;

import com.beltalin.p2p.entity.JsonSerializable;

/**
 * A kind of fund record to filter the fund flow by: its name and its type (null for all kinds).
 */
public class FundFilterItem extends JsonSerializable {

	private static final long serialVersionUID = 4417786410934410527L;

	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected void setParam(String key, String value) {
		if (key.equals("name")) {
			this.name = value;
		} else if (key.equals("type")) {
			this.type = value;
		}
	}
}
