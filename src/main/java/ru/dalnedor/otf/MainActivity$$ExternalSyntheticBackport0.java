package ru.dalnedor.otf;

/**
 * Final class with no members, so it can be neither extended nor used for state.
 */
public final class MainActivity$$ExternalSyntheticBackport0 {
}
