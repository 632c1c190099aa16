/*
 * A formatted entry field fifteen columns wide, the length of 255.255.255.255.
 */
package dorladex.dorladex;

public class IPAddressEntryField extends FormattedEntryField {
    public IPAddressEntryField() {
        super(15);
    }
}
