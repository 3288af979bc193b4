/*
 * Every clip from getLine is a new Device that only records open, running, loop count and
 * position, and it never makes sound or sends events.
 */
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for the tests on machines that have none: one mixer whose clips play
 * without a sound. MicroEmulator's players take their clips from it through Java Sound. It keeps
 * every clip it hands out, so that a test sees which clips play and how often.
 */
public class SilentSound extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent", "Quiz tests", "Sound card stand-in", "1") { };

    /** Every clip handed out, in order. */
    static final Vector clips = new Vector();

    private static final Device mixer = new Device();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return mixer;
    }

    /** The mixer, and each clip it hands out. */
    static class Device implements Mixer, Clip {

        boolean open;
        boolean running;
        /** Further plays after the first, as Clip.loop counts them; -1 for ever. */
        int loops;
        private AudioFormat format;
        private int frames;
        private int position;

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {new Line.Info(Clip.class)};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo();
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return getTargetLineInfo();
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass() == Clip.class;
        }

        public Line getLine(Line.Info info) {
            Device clip = new Device();
            clips.addElement(clip);
            return clip;
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            Line[] lines = new Line[clips.size()];
            clips.copyInto(lines);
            return lines;
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException();
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(Clip.class, format);
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
            running = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException(control.toString());
        }

        /**
         * Listeners are dropped, so they never get the OPEN, START, STOP or CLOSE events that a
         * Java Sound line sends.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }

        public void open(AudioFormat format, byte[] data, int offset, int size) {
            this.format = format;
            frames = size / format.getFrameSize();
            open = true;
        }

        public void open(AudioInputStream stream) throws IOException {
            byte[] data = new byte[(int) stream.getFrameLength() * stream.getFormat().getFrameSize()];
            int size = 0;
            for(int count; size < data.length && (count = stream.read(data, size, data.length - size)) > 0; ) {
                size += count;
            }
            open(stream.getFormat(), data, 0, size);
        }

        public int getFrameLength() {
            return frames;
        }

        public long getMicrosecondLength() {
            return (long) (frames * 1000000L / format.getFrameRate());
        }

        public void setFramePosition(int frame) {
            position = frame;
        }

        public void setMicrosecondPosition(long microseconds) {
            position = (int) (microseconds * format.getFrameRate() / 1000000L);
        }

        public void setLoopPoints(int start, int end) {
        }

        public void loop(int count) {
            loops = count;
            running = true;
        }

        /**
         * This returns at once, whereas Java Sound's drain blocks until the queued data has
         * played.
         */
        public void drain() {
        }

        public void flush() {
        }

        /**
         * A Java Sound clip plays to its end and then stops. Here running stays true and the
         * position never moves until stop or close.
         */
        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return frames * format.getFrameSize();
        }

        public int available() {
            return 0;
        }

        public int getFramePosition() {
            return position;
        }

        public long getLongFramePosition() {
            return position;
        }

        public long getMicrosecondPosition() {
            return (long) (position * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return 0;
        }
    }
}
