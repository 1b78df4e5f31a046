package ru.cydatia.sdk;

/**
 * The type of SdkConfig.listener; nothing in the part calls it yet.
 */
public interface ConfigListener {
}
