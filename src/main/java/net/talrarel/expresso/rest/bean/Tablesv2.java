/*
 * Extends Tables with its own cdusergrade, tablename and tableno fields. Its setters write these
 * fields rather than userGrade, tableName and tableNo, so values set through them are read back
 * only through this class's getters.
 */
package net.talrarel.expresso.rest.bean;

public class Tablesv2 extends Tables {

	String cdusergrade;
	String tablename;
	Integer tableno;

	public String getCdusergrade() {
		return cdusergrade;
	}

	public String getTablename() {
		return tablename;
	}

	public Integer getTableno() {
		return tableno;
	}

	@Override
	protected void setCdusergrade(String cdusergrade) {
		this.cdusergrade = cdusergrade;
	}

	@Override
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	/**
	 * Overload, not override, of the parent's setTableno(long): only an Integer argument lands
	 * here, and a null passes through and is stored.
	 */
	public void setTableno(Integer tableno) {
		this.tableno = tableno;
	}

}
