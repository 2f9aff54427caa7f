// Stand-in for MiSnap's Check OCR result (Mitek's SDK is served by no registry here); not the real
// SDK. The stand-in reads no characters, so every field stays empty.
package com.miteksystems.misnap.documents;

public class Check extends BaseDocument {
    private String accountNumber = "";
    private String amount = "";
    private String checkNumber = "";
    private String routingTransit = "";
    private String irdIndicator = "";
    private String tranCode = "";

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public String getRoutingTransit() {
        return routingTransit;
    }

    public String getIrdIndicator() {
        return irdIndicator;
    }

    public String getTranCode() {
        return tranCode;
    }
}
