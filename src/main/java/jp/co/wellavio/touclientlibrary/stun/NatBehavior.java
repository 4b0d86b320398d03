/*
 * Mapping kinds a STUN run reports; UnknownBehavior until a test decides.
 */
package jp.co.wellavio.touclientlibrary.stun;

/**
 * NAT mapping behaviour (RFC 5780 4.3).
 */
public enum NatBehavior {
    UnknownBehavior,
    DirectMapping,
    EndpointIndependentMapping,
    AddressDependentMapping,
    AddressAndPortDependentMapping,
}
