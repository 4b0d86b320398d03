package jp.co.wellavio.touclientlibrary.stun;

/**
 * Results shared by the tests of one run. Each test reads what the tests before it wrote.
 */
public class StunClientResults {

    // own address, and the mapped address the server saw (binding test)
    public StunSocketAddress _addrLocal = null;
    public StunSocketAddress _addrMapped = null;
    // server's alternate address with the primary port (AP) and with the alternate port (AA)
    public StunSocketAddress _addrAP = null;
    public StunSocketAddress _addrAA = null;
    // mapped addresses seen through AP and AA (behaviour tests 2 and 3)
    public StunSocketAddress _addrMappingAP = null;
    public StunSocketAddress _addrMappingAA = null;

    public boolean _bindingTestSuccess = false;
    public boolean _hasOtherAddress = false;
    public boolean _behaviorTestSuccess = false;
    public boolean _isDirect = false;

    public NatBehavior _behavior = NatBehavior.UnknownBehavior;
    public NatFiltering _filtering = NatFiltering.UnknownFiltering;
}
