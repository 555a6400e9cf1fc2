/*
 * Holds a primary and a reserve DNS server address as strings, both starting empty rather than
 * null.
 */
package galvovo.struct;

public class DNSParam {
	private String strDNS = "";
	private String strDNSReserve = "";
	
	public String getStrDNS() {
		return strDNS;
	}
	public void setStrDNS(String strDNS) {
		this.strDNS = strDNS;
	}
	public String getStrDNSReserve() {
		return strDNSReserve;
	}
	public void setStrDNSReserve(String strDNSReserve) {
		this.strDNSReserve = strDNSReserve;
	}
}
