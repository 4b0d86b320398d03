/*
 * Builds the CHANGE-REQUEST attribute that FilteringTest copies into its message, and turns the
 * NAT enums into the texts handed on in StunInfo. A null argument and an Unknown value give the
 * same unknown text.
 */
package jp.co.wellavio.touclientlibrary.stun;

/**
 * STUN helpers.
 */
public class StunUtlility {

    private StunUtlility() {
    }

    /**
     * CHANGE-REQUEST attribute (type 0x0003, length 4): flag 0x04 asks for another IP, 0x02 for
     * another port.
     */
    public static byte[] createChangeRequest(boolean changeIp, boolean changePort) {
        // Eight bytes, big-endian: two for the type, two for the length, four for the value; all
        // zero except the bytes set below.
        byte[] attr = new byte[8];
        attr[1] = 0x03;
        attr[3] = 0x04;
        if (changeIp) {
            // Both flags set give a last byte of 0x06; test 3 (changeIp false, changePort true)
            // gives 0x02.
            attr[7] |= 0x04;
        }
        if (changePort) {
            attr[7] |= 0x02;
        }
        return attr;
    }

    /**
     * Texts read back by TouClientCore, e.g. "Endpoint Independent Mapping".
     */
    public static String natBehaviorToString(NatBehavior behavior) {
        if (behavior == null) {
            return "Unknown Behavior";
        }
        switch (behavior) {
            case DirectMapping:
                return "Direct Mapping";
            case EndpointIndependentMapping:
                return "Endpoint Independent Mapping";
            case AddressDependentMapping:
                return "Address Dependent Mapping";
            case AddressAndPortDependentMapping:
                return "Address and Port Dependent Mapping";
            // UnknownBehavior lands here and gets the same text as null.
            default:
                return "Unknown Behavior";
        }
    }

    /**
     * Same pattern as natBehaviorToString, for filtering; UnknownFiltering and null both give
     * "Unknown Filtering".
     */
    public static String natFilteringToString(NatFiltering filtering) {
        if (filtering == null) {
            return "Unknown Filtering";
        }
        switch (filtering) {
            case DirectFiltering:
                return "Direct Filtering";
            case EndpointIndependentFiltering:
                return "Endpoint Independent Filtering";
            case AddressDependentFiltering:
                return "Address Dependent Filtering";
            case AddressAndPortDependentFiltering:
                return "Address and Port Dependent Filtering";
            default:
                return "Unknown Filtering";
        }
    }
}
