/*
 * Loads a generated four-beat MIDI file through RecordController and MidiPlayer, then checks what
 * the engine reports: length, tempo, per-channel tracks, event lists, controller mapping, mute and
 * solo, WAV export at two speeds, and soundfont loading. Each test gets a fresh song from
 * loadSong. loadSong also resets the static mode and effect flags that the player reads. The
 * stream handle it stores is what the MidiEvents helpers query.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.un4seen.bass.BASSMIDI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	/** 1920 ticks at 480 PPQN: two quarters at 500000 and two at 250000 microseconds, 1.5 s. */
	private static final long SONG_BYTES = 264600;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MidiPlayer player;
	private RecordController controller;
	private int handle;
	private final ArrayList<String> progress = new ArrayList<String>();

	@Before
	public void loadSong() throws Exception
	{
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		Track conductor = sequence.createTrack();
		Track notes = sequence.createTrack();
		// Meta type 0x51 is the standard MIDI set-tempo event, which carries a three-byte
		// microseconds-per-quarter value; the second tempo takes effect at tick 960, halfway
		// through the song.
		add(conductor, new MetaMessage(0x51, new byte[]{0x07, (byte) 0xa1, 0x20}, 3), 0);
		add(conductor, new MetaMessage(0x51, new byte[]{0x03, (byte) 0xd0, (byte) 0x90}, 3), 960);
		// The program change and the volume controller are written to channel 1 in the conductor
		// track, so the violin settings come from a track that has no notes.
		add(conductor, new ShortMessage(ShortMessage.PROGRAM_CHANGE, 1, 40, 0), 0);
		add(conductor, new ShortMessage(ShortMessage.CONTROL_CHANGE, 1, 7, 100), 0);
		for(int beat = 0; beat < 4; beat++)
		{
			// Only beat 1 plays on channel 1, which leaves three notes on channel 0.
			int channel = beat == 1 ? 1 : 0;
			add(notes, new ShortMessage(ShortMessage.NOTE_ON, channel, 60 + beat, 90), beat * 480);
			add(notes, new ShortMessage(ShortMessage.NOTE_OFF, channel, 60 + beat, 0), beat * 480 + 480);
		}
		File file = folder.newFile("song.mid");
		MidiSystem.write(sequence, 1, file);

		// These static flags persist between tests, so each run sets them before the player is
		// built.
		ModeFlags.speedInPercent = true;
		EffectsState.reverbEnabled = false;
		EffectsState.chorusEnabled = false;
		player = new MidiPlayer();
		assertTrue(player.initPlugins(folder.getRoot().getPath()));
		controller = new RecordController(player);
		ResultHolder listener = new ResultHolder()
		{
			public void run()
			{
				progress.add(text);
			}
		};
		// The listener collects each progress text reported during loading, and the first test
		// checks that at least one arrived.
		assertTrue(controller.loadMidiFile(file.getPath(), new ErrorHolder(null), listener));
		handle = player.getStreamHandle();
	}

	private static void add(Track track, MidiMessage message, int tick)
	{
		track.add(new MidiEvent(message, tick));
	}

	@Test
	public void loadsTracksProgramsAndLengthOfMidiFile()
	{
		assertFalse(progress.isEmpty());
		assertTrue(controller.currentFile.endsWith("song.mid"));
		assertEquals(480f, player.streamInfo.ppqn, 0);
		// The length is 4 beats of 480 ticks, or 1920 ticks; 1.5 s is two beats at 0.5 s plus two
		// at 0.25 s; and 120 BPM follows from the first tempo, 60000000 / 500000.
		assertEquals(1920, player.streamInfo.ticks);
		assertEquals(1.5, player.streamInfo.seconds, 1e-9);
		assertEquals(120, player.getBpm());

		// Tracks are split by channel: the two channels in use give two entries, with channel 0
		// first.
		assertEquals(2, controller.tracks.size());
		MidiChannel piano = controller.tracks.get(0);
		MidiChannel violin = controller.tracks.get(1);
		assertEquals(0, piano.channel);
		// Channel 0 gets no program change, so it is expected to show the General MIDI name of
		// program 0.
		assertEquals("Acoustic Grand Piano", piano.displayName);
		assertEquals(3, piano.noteCount);
		assertEquals(40, violin.program);
		assertEquals("Violin", violin.displayName);
		// Controller 7 with value 100 is expected as a volume on a 0 to 1 scale, 100 / 127.
		assertEquals(100 / 127f, violin.volume, 1e-6);
		assertEquals(2, MidiEvents.countAttributes(handle));
	}

	@Test
	public void refusesFilesThatAreNotMidi() throws Exception
	{
		File text = folder.newFile("notes.mid");
		Files.write(text.toPath(), "not a midi file".getBytes());
		ErrorHolder error = new ErrorHolder(null);
		assertFalse(controller.loadMidiFile(text.getPath(), error, new ResultHolder()
		{
			public void run()
			{
			}
		}));
		assertTrue(error.message.contains("notes.mid"));
		assertNull(controller.currentFile);
	}

	@Test
	public void eventRangesClampAndFallBackToAllTracks()
	{
		// 8 note events on track 1
		assertEquals(1, MidiEvents.getEventsRange(handle, 1, 1, false, 20, 4).length);
		// A start of 20 lies past the eight events and is clamped, so one event comes back: the
		// last note-off, at tick 1920 (beat 3 plus 480).
		assertEquals(1920, MidiEvents.getEventsRange(handle, 1, 1, false, 20, 4)[0].tick);
		// A negative start is clamped to 0, and the third of three events sits at tick 480, where
		// the first note ends and the second begins.
		BASSMIDI.BASS_MIDI_EVENT[] middle = MidiEvents.getEventsRange(handle, 1, 1, false, -3, 3);
		assertEquals(3, middle.length);
		assertEquals(480, middle[2].tick);
		// A count of 0 returns all eight events.
		assertEquals(8, MidiEvents.getEventsRange(handle, 1, 1, false, 5, 0).length);

		// The conductor track has no note events of its own; with the flag set, the query falls
		// back to all tracks and finds the eight.
		assertEquals(0, MidiEvents.getEvents(handle, 0, 1, false).length);
		assertEquals(8, MidiEvents.getEvents(handle, 0, 1, true).length);
		// The conductor's only channel messages are on channel 1, which is the channel expected
		// for track 0.
		assertEquals(1, MidiEvents.findChannel(handle, 0));
	}

	@Test
	public void sendEventMapsControllersToEvents()
	{
		// Controller 10 is expected to land as the pan event and controller 64 as sustain;
		// controller 2 has no mapping, so sendEvent reports false.
		assertTrue(MidiEvents.sendEvent(handle, 3, 10, 20));
		assertEquals(20, MidiEvents.getEvent(handle, 3, BASSMIDI.MIDI_EVENT_PAN));
		assertTrue(MidiEvents.sendEvent(handle, 3, 64, 127));
		assertEquals(127, MidiEvents.getEvent(handle, 3, BASSMIDI.MIDI_EVENT_SUSTAIN));
		assertFalse(MidiEvents.sendEvent(handle, 3, 2, 5));
	}

	@Test
	public void tempoAndLengthRules()
	{
		assertEquals(120, MathUtils.tempoToBpm(500000), 1e-9);
		// A tempo of 0 and an input of -1 both fall back to the 120 BPM defaults, 120 and 500000.
		assertEquals(120, MathUtils.tempoToBpm(0), 1e-9);
		assertEquals(500000, MathUtils.tempoToMicros(-1), 0);
		// 480 ticks per quarter at half a second per quarter gives 960 ticks a second.
		assertEquals(960, MathUtils.ticksPerSecond(500000, 480), 1e-9);
		assertEquals(2.3, MathUtils.round(2.345, 1), 1e-9);
		ArrayList<Integer> available = new ArrayList<Integer>(Arrays.asList(8, 12));
		// 10 lies 2 away from both 8 and 12, and the lower one is expected; 11 is nearer to 12;
		// with no programs available, the request comes back unchanged.
		assertEquals(8, MathUtils.nearestProgram(10, available));
		assertEquals(12, MathUtils.nearestProgram(11, available));
		assertEquals(7, MathUtils.nearestProgram(7, new ArrayList<Integer>()));
	}

	@Test
	public void muteAndSoloReachTheEngine()
	{
		MidiChannel piano = controller.tracks.get(0);
		MidiChannel violin = controller.tracks.get(1);
		// Muting channel 0 drives its volume event to 0, while channel 1 keeps its controller
		// value of 100.
		piano.muted = true;
		controller.syncTrackStates();
		assertEquals(0, MidiEvents.getEvent(handle, 0, BASSMIDI.MIDI_EVENT_VOLUME));
		assertEquals(100, MidiEvents.getEvent(handle, 1, BASSMIDI.MIDI_EVENT_VOLUME));

		// With a solo set, the soloed channel plays at 127 even though it is still muted, and the
		// other channel is silenced; the muted count still includes the piano.
		piano.solo = true;
		controller.syncTrackStates();
		assertEquals(1, controller.countSoloTracks());
		assertEquals(1, controller.countMutedTracks());
		assertEquals(127, MidiEvents.getEvent(handle, 0, BASSMIDI.MIDI_EVENT_VOLUME));
		assertEquals(0, MidiEvents.getEvent(handle, 1, BASSMIDI.MIDI_EVENT_VOLUME));
	}

	@Test
	public void wavExportFollowsTheSpeed() throws Exception
	{
		IntHolder size = new IntHolder(0);
		File wav = new File(folder.getRoot(), "song.wav");
		assertTrue(controller.exportWave(wav.getPath(), new ErrorHolder(null), size));
		// the demo exports the first half
		assertEquals(44 + SONG_BYTES / 2, size.value);
		byte[] header = Arrays.copyOf(Files.readAllBytes(wav.toPath()), 12);
		assertEquals("RIFF", new String(header, 0, 4));
		assertEquals("WAVE", new String(header, 8, 4));

		// At 200% the song lasts half as long, so the exported half is a quarter of SONG_BYTES,
		// rounded down to a multiple of four: 264600 / 16 = 16537, and times 4 that is 66148
		// instead of 66150.
		controller.speed = 200;
		controller.applySpeed();
		assertTrue(controller.exportWave(wav.getPath(), new ErrorHolder(null), size));
		assertEquals(44 + SONG_BYTES / 16 * 4, size.value);

		ErrorHolder error = new ErrorHolder(null);
		// A path under the WAV file, which is not a folder, makes the export fail with the file
		// name in the message.
		assertFalse(controller.exportWave(new File(wav, "in-a-file.wav").getPath(), error, size));
		assertTrue(error.message.contains("in-a-file.wav"));
	}

	@Test
	public void soundfontGivesItsPresetsAndOtherFilesFail() throws Exception
	{
		// Loads a soundfont from a fixed system path and expects its preset count in the info text
		// and 128 instruments for -1; a MIDI file offered as a soundfont fails to load.
		assertTrue(controller.loadSoundfont("/usr/share/sounds/sf2/TimGM6mb.sf2", false));
		assertTrue(controller.hasPresets());
		assertTrue(controller.getSoundfontInfo().contains(player.fontInfo.presets + " presets"));
		assertEquals(128, player.getInstruments(-1).size());
		assertFalse(controller.loadSoundfont(new File(folder.getRoot(), "song.mid").getPath(), false));
	}
}
