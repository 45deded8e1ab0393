package com.fennolio.redirection;

/**
 * The video engine configuration of an AST2000 SP. This SP link does not report one,
 * so it stays empty.
 */
public class VideoEngineConfigs {
}
