/*
 * Two strings for a company-info picture and a fee-standard picture; the class only stores them.
 */
package com.draretia.haipi.entity;

public class WuliuIntro {
	private String companyInfoPic;
	private String feeStandardPic;

	public String getCompanyInfoPic() {
		return companyInfoPic;
	}

	public void setCompanyInfoPic(String companyInfoPic) {
		this.companyInfoPic = companyInfoPic;
	}

	public String getFeeStandardPic() {
		return feeStandardPic;
	}

	public void setFeeStandardPic(String feeStandardPic) {
		this.feeStandardPic = feeStandardPic;
	}

}
