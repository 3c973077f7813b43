package qsbk.app.core.model;

import java.io.Serializable;

/**
 * Push bitrate limits of a network type, in kbps.
 */
public class Bitrate implements Serializable {
    public int min;
    public int max;
    public int init;
}
