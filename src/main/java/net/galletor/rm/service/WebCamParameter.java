package net.galletor.rm.service;

/**
 * The web cam's parameters that RemoteMobileApp holds; no served route uses them.
 */
public class WebCamParameter {
}
