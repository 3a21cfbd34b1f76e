// Stand-in for dm7's ZBar Result (the served library needs native libraries found only on a
// phone): the decoded text of one barcode.
package me.dm7.barcodescanner.zbar;

public class Result {

    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
