/*
 * Filtering kinds a STUN run reports; UnknownFiltering until FilteringTest decides.
 */
package jp.co.wellavio.touclientlibrary.stun;

/**
 * NAT filtering behaviour (RFC 5780 4.4).
 */
public enum NatFiltering {
    UnknownFiltering,
    DirectFiltering,
    EndpointIndependentFiltering,
    AddressDependentFiltering,
    AddressAndPortDependentFiltering,
}
