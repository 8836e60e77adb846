/*
 * Sound action body. Its repeat, synchronous and volume settings are written as the values' text,
 * for example true or 80.
 */
package org.norrilia.core.action.kind;

/**
 * 播放声音（Sound）
 */
public class SoundAction extends ActionBody {

    public SoundAction() {
        super("Sound");
    }

    public void setRepeat(boolean repeat) {
        setAttr("Repeat", repeat);
    }

    public void setSynchronous(boolean synchronous) {
        setAttr("Synchronous", synchronous);
    }

    public void setVolume(int volume) {
        setAttr("Volume", volume);
    }
}
