package com.fenneria.common.model.response;

/**
 * Response entry pairing a qrop with its parsed QR code; both stay null until set.
 */
public class PopularQrop {

	private FenneRiaStandard qrop;
	//Parsed physical representation of a QR code 
	private QrCode qrcode;
	/**
	 * @return the qrop
	 */
	public FenneRiaStandard getQrop() {
		return qrop;
	}
	/**
	 * @param qrop the qrop to set
	 */
	public void setQrop(FenneRiaStandard qrop) {
		this.qrop = qrop;
	}
	/**
	 * @return the qrcode
	 */
	public QrCode getQrcode() {
		return qrcode;
	}
	/**
	 * @param qrcode the qrcode to set
	 */
	public void setQrcode(QrCode qrcode) {
		this.qrcode = qrcode;
	}
	@Override
	public String toString() {
		return "PopularQrop [qrop=" + qrop + "," + " qrcode=" + qrcode + "]";
	}
	
}
