/*
 * Carries one white-list entry: the plate, a validity window split into separate date and time
 * strings, free-form type and remark fields, two reserved strings and an int status. All strings
 * default to empty rather than null, and no setter checks its input, so the caller decides the
 * formats.
 */
package galvovo.struct;

public class WhiteListItem {
	private String strPlate = "";			//车牌号码
	/**
	 * Dates and times are stored as plain text in the formats noted; nothing here parses or
	 * validates them, so a malformed value is kept exactly as given.
	 */
	private String strDateBegin = "";		//有效期开始日期：YYYY-MM-DD
	private String strDateEnd = "";			//有效期结束日期：YYYY-MM-DD
	private String strTimeBegin = "";		//有效期开始时间：00:00:00
	private String strTimeEnd = "";			//有效期结束时间：00:00:00
	private String strType = "";			//自定义分类信息
	private String strRemark = "";			//自定义备注信息
	private String strRsrv3 = "";			//预留空间
	private String strRsrv4 = "";
	private int iStatus = 0;
	
	public String getStrPlate() {
		return strPlate;
	}
	public void setStrPlate(String strPlate) {
		this.strPlate = strPlate;
	}
	public String getStrDateBegin() {
		return strDateBegin;
	}
	public void setStrDateBegin(String strDateBegin) {
		this.strDateBegin = strDateBegin;
	}
	public String getStrDateEnd() {
		return strDateEnd;
	}
	public void setStrDateEnd(String strDateEnd) {
		this.strDateEnd = strDateEnd;
	}
	public String getStrTimeBegin() {
		return strTimeBegin;
	}
	public void setStrTimeBegin(String strTimeBegin) {
		this.strTimeBegin = strTimeBegin;
	}
	public String getStrTimeEnd() {
		return strTimeEnd;
	}
	public void setStrTimeEnd(String strTimeEnd) {
		this.strTimeEnd = strTimeEnd;
	}
	public String getStrType() {
		return strType;
	}
	public void setStrType(String strType) {
		this.strType = strType;
	}
	public String getStrRemark() {
		return strRemark;
	}
	public void setStrRemark(String strRemark) {
		this.strRemark = strRemark;
	}
	public String getStrRsrv3() {
		return strRsrv3;
	}
	public void setStrRsrv3(String strRsrv3) {
		this.strRsrv3 = strRsrv3;
	}
	public String getStrRsrv4() {
		return strRsrv4;
	}
	public void setStrRsrv4(String strRsrv4) {
		this.strRsrv4 = strRsrv4;
	}
	public int getiStatus() {
		return iStatus;
	}
	public void setiStatus(int iStatus) {
		this.iStatus = iStatus;
	}
}
