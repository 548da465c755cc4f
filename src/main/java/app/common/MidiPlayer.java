/*
 * Plays one MIDI stream at a time through the BASS and BASSMIDI native libraries. initPlugins
 * starts audio output and loads format plugins, loadFile opens the stream and adds end and
 * program-change syncs, loadSoundFont attaches a font, and play starts output. Callbacks built in
 * the constructor keep the stream in line with Java-side state: they redirect program changes
 * through programMap, rewrite volume events from channelVolumes and recompute tempo. Most methods
 * act on streamHandle, so loadFile or setStreamHandle must run before them.
 */
package app.common;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.util.ArrayList;
import java.util.Arrays;

public class MidiPlayer {

    private int defaultPreset;
    private int midiTempo;
    public String filePath;
    public String title = "";
    public int seekDelay;
    private BASS.SYNCPROC tempoSync;
    private BASS.SYNCPROC volumeSync;
    public int baseTempo;
    public float tempo;
    public Runnable onEnd;
    /**
     * Static, so one font is shared by every player, replaced for all of them by loadSoundFont and
     * freed by the static shutdown.
     */
    private static int fontHandle;
    private boolean seeking;
    public ArrayList<Object> pendingItems = new ArrayList<>();
    private BASS.SYNCPROC positionSync;
    private int startBpm;
    public boolean fixedTempo;
    public boolean syncActive;
    public MidiSongInfo streamInfo = new MidiSongInfo(0L, 0, 192f);
    String pluginDir;
    private int streamHandle;
    private int wavPluginHandle;
    private int flacPluginHandle;
    private int programSyncId;
    private int volumeSyncId;
    private int setPositionSyncId;
    private int tempoEventSyncId;
    public Runnable onUpdate;
    public ArrayList<MidiChannel> channels;
    /**
     * Holds a replacement for each of the 128 MIDI programs, with -1 meaning the program plays
     * unchanged; buildProgramMap fills it.
     */
    private int[] programMap;
    BASS.SYNCPROC endSync;
    private BASS.SYNCPROC loopSync;
    private BASS.SYNCPROC remapSync;
    public int loopStart;
    private int loopSyncHandle;
    private final int ticksPerQuarter = 192;

    public MidiPlayer() {
        tempo = 1f;
        programMap = new int[128];
        // The new array holds zeros, which every lookup would read as a mapping to program 0, so
        // it is set to -1 before any sync can fire.
        resetProgramMap();
        // Runs on each program change in the stream, taking the channel from hiWord(data) and the
        // program from loWord(data), and looks up the matching entry in channels.
        remapSync = new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                if(channels != null) {
                    int channelId = MidiEvents.hiWord(data);
                    int program = MidiEvents.loWord(data);
                    boolean mapped = false;
                    for(MidiChannel midiChannel : channels) {
                        if(midiChannel.channel == channelId) {
                            int mappedProgram = midiChannel.getProgram();
                            if(programMap[mappedProgram] != -1) {
                                mappedProgram = programMap[mappedProgram];
                                mapped = true;
                            }
                            // A program is sent only if it differs from the event's program and
                            // the channel reports isChanged() or was remapped; with getProgram()
                            // returning 5 and programMap[5] = 8, an event carrying 5 leads to
                            // setProgram(8, channel).
                            if(program != mappedProgram && (midiChannel.isChanged() || mapped)) {
                                setProgram(mappedProgram, channelId);
                            }
                            break;
                        }
                    }
                }
            }
        };
        endSync = new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                if(onEnd != null)
                    onEnd.run();
            }
        };
        loopSync = new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                // Jumps back to loopStart, then re-applies changed and remapped programs so the
                // loop keeps the instruments chosen before it.
                seeking = true;
                seekToLoopStart();
                applyMappedPrograms();
                seeking = false;
            }
        };
        tempoSync = new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                updateTempo(true);
            }
        };
        defaultVolume = 0.95f;
        fontVolume = 0.95f;
        seekDelay = 3;
        positionSync = new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object userData) {
                // Each sync carries its own tick as user data, so a firing reports that tick to
                // tickListener and re-arms at the next tick, giving a callback for every tick;
                // tickListener must be set before the first one fires.
                int ticks = (Integer) userData;
                tickListener.ticks = ticks;
                tickListener.run();
                setPositionSync(ticks + 1);
            }
        };
        volumeSync = new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object userData) {
                // Replaces each volume event with the level stored for its channel, scaled to the
                // 0 to 127 MIDI range, so a stored 0.5 is sent as 63.
                int midiChannel = MidiEvents.hiWord(data);
                float volume = channelVolumes[midiChannel];
                BASSMIDI.BASS_MIDI_StreamEvent(channel, midiChannel, BASSMIDI.MIDI_EVENT_VOLUME, (int) (volume * 127f));
            }
        };
    }

    private void resetProgramMap() {
        for(int i = 0; i < 128; i++)
            programMap[i] = -1;
    }

    public static final float[] channelVolumes = new float[16];
    public TickListener tickListener;

    /**
     * Derived from baseTempo, so it reflects the tempo last read from the stream, not the scaled
     * one.
     */
    public int getBpm() {
        return (int) MathUtils.tempoToBpm(baseTempo);
    }

    /**
     * Frees output and all plugins, then initialises again with the stored pluginDir, so
     * initPlugins must have run once first.
     */
    public boolean reload() {
        BASS.BASS_Free();
        BASS.BASS_PluginFree(0);
        return initPlugins(pluginDir);
    }

    public boolean initPlugins(String path) {
        pluginDir = path;
        // A failure because output is already initialised is tolerated, so a second call still
        // loads the plugins; any other error returns false.
        if(!BASS.BASS_Init(-1, 44100, 0)) {
            logError(MidiEvents.getErrorName());
            int code = MidiEvents.getErrorCode();
            if(code != BASS.BASS_ERROR_ALREADY) {
                return false;
            }
        }
        // A plugin that fails to load leaves a zero handle, but the method still returns true.
        wavPluginHandle = BASS.BASS_PluginLoad(path + "/libbasswv.so", 0);
        flacPluginHandle = BASS.BASS_PluginLoad(path + "/libbassflac.so", 0);
        BASS.BASS_PluginLoad(path + "/libbassopus.so", 0);
        return true;
    }

    /**
     * Static teardown of output, plugins and the shared font; exceptions are swallowed so it can
     * run at exit without throwing.
     */
    public static void shutdown() {
        try {
            BASS.BASS_Free();
            BASS.BASS_PluginFree(0);
            BASSMIDI.BASS_MIDI_FontFree(fontHandle);
        } catch(Exception e) {

        }
    }

    public boolean loadFile(String path) {
        filePath = path;
        // Frees any previous stream first, so each player keeps one open stream.
        BASS.BASS_StreamFree(streamHandle);
        streamHandle = BASSMIDI.BASS_MIDI_StreamCreateFile(path, 0, 0, 8192, 0);
        // On failure streamHandle is 0 and filePath is cleared, so later calls act on no stream.
        if(streamHandle == 0) {
            filePath = null;
            return false;
        }
        // Every channel volume is reset to full for each new file, because volumeSync reads these
        // values when it rewrites volume events.
        Arrays.fill(channelVolumes, 1f);
        // tags of the first MIDI track
        String[] tags = (String[]) BASS.BASS_ChannelGetTags(streamHandle, 69632);
        title = tags != null && tags.length > 0 ? tags[0] : "";
        if(title.startsWith("0"))
            title = "";
        streamInfo = MidiEvents.getStreamInfo(streamHandle);
        // Falls back to 96 when the stream reports 0, a value getScaledLength would otherwise
        // divide by.
        if(streamInfo.ppqn == 0f)
            streamInfo.ppqn = 96;
        streamInfo.bytes = MidiEvents.ticksToBytes(streamHandle, streamInfo.ticks, (int) streamInfo.ppqn);
        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, endSync, 0);
        // mixtime sync on program change events
        programSyncId = BASS.BASS_ChannelSetSync(streamHandle, 1073807364, BASSMIDI.MIDI_EVENT_PROGRAM, remapSync, 0);
        return true;
    }

    /**
     * Installs the same program remap on another handle, using the normal sync flag instead of the
     * mixtime one used by loadFile.
     */
    public void addRemapSync(int handle) {
        BASS.BASS_ChannelSetSync(handle, 65540, BASSMIDI.MIDI_EVENT_PROGRAM, remapSync, 0);
    }

    public boolean loadSamples() {
        return BASSMIDI.BASS_MIDI_StreamLoadSamples(streamHandle);
    }

    public boolean hasFont() {
        return fontHandle > 0;
    }

    public boolean loadSoundFont(String path, boolean addRemapSync) {
        int newFontHandle = BASSMIDI.BASS_MIDI_FontInit(path, 0);
        if(newFontHandle != 0) {
            // The old font is freed only after the new one opened, so a bad path keeps the current
            // font.
            if(fontHandle != 0) {
                BASSMIDI.BASS_MIDI_FontFree(fontHandle);
            }
            BASSMIDI.BASS_MIDI_FONT[] fonts = {new BASSMIDI.BASS_MIDI_FONT()};
            fonts[0].font = newFontHandle;
            fonts[0].preset = -1;
            fonts[0].bank = 0;
            fontHandle = newFontHandle;
            fontInfo = MidiFontUtils.getFontInfo(fontHandle);
            ArrayList<Instrument> instruments = MidiFontUtils.listInstruments(fontHandle, fontInfo);
            if(instruments.size() > 0) {
                // bank becomes the negated preset of the first listed instrument, and that preset
                // also becomes defaultPreset for getInstruments(-1).
                fonts[0].bank = -instruments.get(0).preset;
                defaultPreset = instruments.get(0).preset;
            }
            // Handle 0 sets the default fonts for streams created later; the second call applies
            // the font to the current stream.
            BASSMIDI.BASS_MIDI_StreamSetFonts(0, fonts, 1);
            BASSMIDI.BASS_MIDI_StreamSetFonts(streamHandle, fonts, 1);
            // Re-applies the stored level, which belongs to the font handle that was just
            // replaced.
            setFontVolume(fontVolume);
            return true;
        }
        return false;
    }

    public boolean play() {
        // Records the tempo in beats per minute before playback starts.
        startBpm = getBpm();
        BASS.BASS_ChannelSetAttribute(streamHandle, 73729, DEFAULT_MAX_CPU);
        return BASS.BASS_ChannelPlay(streamHandle, false);
    }

    private static final float DEFAULT_MAX_CPU = 70f;

    public float defaultVolume;

    public void stop() {
        BASS.BASS_ChannelStop(streamHandle);
    }

    public void setMasterVolume(float volume) {
        // Clamped to the 0 to 1 range, so 1.4 becomes 1 and -0.2 becomes 0.
        BASS.BASS_SetVolume(Math.min(1, Math.max(0, volume)));
    }

    public void setTempo(float tempo, boolean readBaseTempo) {
        this.tempo = tempo;
        updateTempo(readBaseTempo);
    }

    public void rewind() {
        BASS.BASS_ChannelSetPosition(streamHandle, 0, BASS.BASS_POS_BYTE);
    }

    public void setProgram(int program, int channel) {
        // Programs with no instrument in the font get redirected to the nearest one found by
        // buildProgramMap.
        int mappedProgram = programMap[program] != -1 ? programMap[program] : program;
        // programMap is indexed first, so a program outside 0 to 127 throws before any event
        // reaches the stream.
        BASSMIDI.BASS_MIDI_StreamEvent(streamHandle, channel, BASSMIDI.MIDI_EVENT_PROGRAM, mappedProgram);
    }

    public void setTranspose(int semitones) {
        for(int i = 0; i < 16; i++) {
            // The semitone count is sent with 0x64 added, so 0 sends 100 and -2 sends 98, on each
            // of the 16 channels.
            BASSMIDI.BASS_MIDI_StreamEvent(streamHandle, i, BASSMIDI.MIDI_EVENT_TRANSPOSE, semitones + 0x64);
        }
    }

    public void applyPrograms() {
        if(channels != null) {
            for(MidiChannel midiChannel : channels) {
                setProgram(midiChannel.getProgram(), midiChannel.channel);
            }
        }
    }

    public void applyMappedPrograms() {
        if(channels != null) {
            for(MidiChannel midiChannel : channels) {
                // Changed channels get their changedProgram; unchanged ones are sent again only
                // when their program has a mapping, so that setProgram redirects it, and the rest
                // keep what the file set.
                if(midiChannel.isChanged()) {
                    setProgram(midiChannel.changedProgram, midiChannel.channel);
                } else if(programMap[midiChannel.program] != -1) {
                    setProgram(midiChannel.program, midiChannel.channel);
                }
            }
        }
    }

    public void removeLoopSync() {
        BASS.BASS_ChannelRemoveSync(streamHandle, loopSyncHandle);
        syncActive = false;
    }

    private void setPositionSync(int tick) {
        // one-time mixtime sync at the given tick
        BASS.BASS_ChannelSetSync(streamHandle, -1073676283, tick, positionSync, tick);
    }

    /**
     * In fixed mode tempo is used directly as the value; otherwise it scales baseTempo, so
     * tempo 0.5 with 100 gives 50.
     */
    public void updateTempo(boolean readBaseTempo) {
        // With readBaseTempo true, baseTempo is read back from the stream's current tempo on
        // channel 0, which includes any value this method sent earlier.
        if(readBaseTempo) baseTempo = BASSMIDI.BASS_MIDI_StreamGetEvent(streamHandle, 0, BASSMIDI.MIDI_EVENT_TEMPO);
        if(fixedTempo) midiTempo = (int) tempo;
        else midiTempo = (int) (baseTempo * tempo);
        BASSMIDI.BASS_MIDI_StreamEvent(streamHandle, 0, BASSMIDI.MIDI_EVENT_TEMPO, midiTempo);
        if(onUpdate != null)
            onUpdate.run();
    }

    public int getStreamHandle() {
        return streamHandle;
    }

    public int getPosition() {
        // Returns 0 when no stream is open instead of querying a zero handle.
        if(streamHandle == 0)
            return 0;
        return (int) BASS.BASS_ChannelGetPosition(streamHandle, BASS.BASS_POS_MIDI_TICK);
    }

    public double getLengthSeconds() {
        return BASS.BASS_ChannelBytes2Seconds(streamHandle, streamInfo.bytes);
    }

    public double getScaledLength() {
        // In fixed mode tempo counts as microseconds per quarter note: 1920 ticks at 96 per
        // quarter is 20 quarters, and at 500000 that gives 10 seconds; otherwise the file length
        // is scaled by the tempo factor.
        return fixedTempo ? streamInfo.ticks / streamInfo.ppqn * tempo / 1e6 : getLengthSeconds() * tempo;
    }

    public void addMixtimeTempoSyncs() {
        // Removing first keeps just one pair of tempo syncs installed; both syncs of the pair call
        // updateTempo(true).
        removeTempoSyncs();
        tempoEventSyncId = BASS.BASS_ChannelSetSync(streamHandle, 1073807364, BASSMIDI.MIDI_EVENT_TEMPO, tempoSync, 0);
        setPositionSyncId = BASS.BASS_ChannelSetSync(streamHandle, 1073741835, 0, tempoSync, 0);
    }

    public void addTempoSyncs() {
        // Same two syncs as addMixtimeTempoSyncs, registered with different sync type values.
        removeTempoSyncs();
        tempoEventSyncId = BASS.BASS_ChannelSetSync(streamHandle, 65540, BASSMIDI.MIDI_EVENT_TEMPO, tempoSync, 0);
        setPositionSyncId = BASS.BASS_ChannelSetSync(streamHandle, 11, 0, tempoSync, 0);
    }

    public void removeTempoSyncs() {
        BASS.BASS_ChannelRemoveSync(streamHandle, tempoEventSyncId);
        BASS.BASS_ChannelRemoveSync(streamHandle, setPositionSyncId);
    }

    public void removeVolumeSync() {
        BASS.BASS_ChannelRemoveSync(streamHandle, volumeSyncId);
    }

    /**
     * mix chooses between the mixtime and normal sync flag; the previous volume sync is removed
     * first.
     */
    public void setVolumeSync(boolean mix) {
        removeVolumeSync();
        int mode = mix ? 1073807364 : 65540;
        volumeSyncId = BASS.BASS_ChannelSetSync(streamHandle, mode, BASSMIDI.MIDI_EVENT_VOLUME, volumeSync, 0);
    }

    private void logError(String message) {
    }

    public void seekTo(int tick) {
        setPosition(tick, true);
    }

    public BASSMIDI.BASS_MIDI_FONTINFO fontInfo;
    public float fontVolume;

    public void setPosition(int tick, boolean flush) {
        BASS.BASS_ChannelSetPosition(streamHandle, tick, BASS.BASS_POS_MIDI_TICK);
    }


    /**
     * Only stores the level in the static array shared by all players; it reaches the stream when
     * volumeSync rewrites that channel's next volume event, so setVolumeSync must be installed,
     * and channel must be 0 to 15.
     */
    public synchronized void setChannelVolume(int channel, float volume) {
        channelVolumes[channel] = volume;
    }

    public void setTrackVolume(int track, float volume) {
        // Each track's volume attribute is BASS_ATTRIB_MIDI_TRACK_VOL plus the track index, so
        // track 2 uses that base plus 2.
        BASS.BASS_ChannelSetAttribute(streamHandle, BASSMIDI.BASS_ATTRIB_MIDI_TRACK_VOL + track, volume);
    }

    public void seekToLoopStart() {
        BASS.BASS_ChannelSetPosition(streamHandle, loopStart, 16386);
    }

    public ArrayList<Instrument> getInstruments(int preset) {
        // -1 selects defaultPreset, the preset of the first instrument found when the font was
        // loaded.
        int presetId = preset == -1 ? defaultPreset : preset;
        return MidiFontUtils.listInstruments(fontHandle, fontInfo, presetId);
    }

    public int getMappedProgram(int program) {
        return programMap[program] == -1 ? program : programMap[program];
    }

    public void buildProgramMap(ArrayList<Instrument> instruments) {
        resetProgramMap();
        ArrayList<Integer> list = new ArrayList<>();
        for(Instrument instrument : instruments)
            list.add(instrument.program);
        // Programs present in instruments keep -1 and play as they are; each absent program maps
        // to MathUtils.nearestProgram over the listed ones, so a list holding programs 0 and 40
        // gives replacements to the other 126.
        for(int i = 0; i < 128; i++) {
            boolean found = false;
            for(Instrument instrument : instruments) {
                if(instrument.program == i) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                programMap[i] = MathUtils.nearestProgram(i, list);
            }
        }
    }

    public void resetVolume() {
        setMasterVolume(defaultVolume);
    }

    public Instrument getNoneInstrument() {
        return new Instrument(0, "none");
    }

    public void setFontVolume(float volume) {
        fontVolume = volume;
        BASSMIDI.BASS_MIDI_FontSetVolume(fontHandle, volume);
    }

    public int createStream() {
        // Opens another stream from the same file without the syncs loadFile adds; the handle is
        // returned, not stored, and setStreamHandle can adopt it.
        return BASSMIDI.BASS_MIDI_StreamCreateFile(filePath, 0, 0, 2105344, 44100);
    }

    public void setStreamHandle(int streamHandle) {
        this.streamHandle = streamHandle;
    }
}
