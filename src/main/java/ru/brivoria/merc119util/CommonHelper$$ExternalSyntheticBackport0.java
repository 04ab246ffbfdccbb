package ru.brivoria.merc119util;

/**
 * Declares no members and cannot be subclassed.
 */
public final class CommonHelper$$ExternalSyntheticBackport0 {
}
