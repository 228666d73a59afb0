package net.galletor.rm.service;

/**
 * The queue of camera preview frames that RemoteMobileApp holds for the web cam; no served route
 * uses it.
 */
public class PreviewQueue {
}
