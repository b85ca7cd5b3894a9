/*
 * Builds generators from stub modalities and outputs, captures the scxml that Build() prints to
 * System.out, parses it with JDOM and checks states, transitions, timers and final states by id.
 * The lookup helpers search only the direct children of the root in the scxml namespace and return
 * null when nothing matches. One test instead writes to a temporary file and reads eventslist.txt
 * from the working directory.
 */
package evtavik.Fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;

import evtavik.interfaces.IModality;
import evtavik.interfaces.IOutput;

/*
 * Tests of FusionGenerator, reading the scxml that it builds
 */
public class FusionGeneratorTest {

	/**
	 * States, transitions and sends live in the scxml namespace; the var holding the start request
	 * in a final state lives in the commons one.
	 */
	private Namespace ns = Namespace.getNamespace("http://www.w3.org/2005/07/scxml");
	private Namespace nscomm = Namespace.getNamespace("http://commons.apache.org/scxml");
	/**
	 * Fields are rebuilt for each test method, so each generator starts empty; speech opens a 3000
	 * ms window and gesture a 2000 ms one.
	 */
	private IModality speech = modality("speech", 3000);
	private IModality gesture = modality("gesture", 2000);
	private IOutput out = output("PUT_THAT", "put that there");

	/**
	 * Event names are name plus "-event", so speech raises "speech-event", while state ids use the
	 * short name, giving "sspeech".
	 */
	private static IModality modality(final String name, final int timeout){
		return new IModality(){
			public String getEvName(){ return name; }
			public String getEventName(){ return name + "-event"; }
			public int getTimeOut(){ return timeout; }
		};
	}

	/**
	 * Event and start-request name are set apart so assertFinal can check both, "PUT_THAT" and
	 * "put that there".
	 */
	private static IOutput output(final String event, final String name){
		return new IOutput(){
			public String getEvent(){ return event; }
			public String getEventName(){ return name; }
		};
	}

	//run Build() and read the document it prints
	private Document build(FusionGenerator gen) throws Exception{
		// The finally restores the real stream even when Build() throws; otherwise output from
		// later tests would go into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush pushes the printed text into the buffer before it is parsed, with the same
		// UTF-8 used to decode it.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try{
			gen.Build();
		}finally{
			System.setOut(old);
		}
		return new SAXBuilder().build(new StringReader(bytes.toString("UTF-8")));
	}

	private Element state(Document doc, String id){
		Element found = null;
		for(Element e : doc.getRootElement().getChildren("state", ns)){
			if(id.equals(e.getAttributeValue("id"))){
				// Fails when two states share an id, so every lookup also checks that ids are
				// unique.
				assertNull("one state " + id, found);
				found = e;
			}
		}
		return found;
	}

	private Element transition(Element state, String event){
		for(Element t : state.getChildren("transition", ns)){
			if(event.equals(t.getAttributeValue("event"))){
				return t;
			}
		}
		return null;
	}

	private Element timer(Element state){
		// The fusion timer is the first send under onentry; a state without onentry throws a
		// NullPointerException here.
		return state.getChild("onentry", ns).getChild("send", ns);
	}

	//checks a final state: it sends out's event with the given start request, then goes back to main
	private void assertFinal(Document doc, String id, String request){
		Element fin = state(doc, id);
		Element entry = fin.getChild("onentry", ns);
		assertEquals("PUT_THAT", entry.getChild("send", ns).getAttributeValue("event"));
		String expr = entry.getChild("var", nscomm).getAttributeValue("expr");
		// The opening parenthesis keeps the names apart: "newStartRequestF(" does not match
		// "newStartRequestF2(", since "2" follows the F there.
		assertTrue(expr, expr.contains(request) && expr.endsWith("'put that there')}"));
		assertEquals("main", fin.getChild("transition", ns).getAttributeValue("target"));
	}

	@Test
	public void complementary() throws Exception{
		FusionGenerator gen = new FusionGenerator();
		gen.Complementary(speech, gesture, out);
		Document doc = build(gen);
		assertEquals("sspeech", transition(state(doc, "main"), "speech-event").getAttributeValue("target"));
		Element s = state(doc, "sspeech");
		assertEquals("3000", timer(s).getAttributeValue("delay"));
		assertEquals("main", transition(s, "timeout-sspeech").getAttributeValue("target"));
		// The timer id is "state1-timer-" plus the state id, and leaving the state cancels it.
		assertEquals("state1-timer-sspeech", s.getChild("onexit", ns).getChild("cancel", ns).getAttributeValue("sendid"));
		// A pair's state id is the first state's id, "-" and the second short name:
		// "sspeech-gesture".
		assertEquals("sspeech-gesture", transition(s, "gesture-event").getAttributeValue("target"));
		assertFinal(doc, "sspeech-gesture", "newStartRequestF(");
	}

	@Test
	public void redundancy() throws Exception{
		FusionGenerator gen = new FusionGenerator();
		// The first argument opens the window, so gesture gets the state and speech completes it.
		gen.Redundancy(gesture, speech, out);
		Document doc = build(gen);
		assertEquals("sgesture", transition(state(doc, "main"), "gesture-event").getAttributeValue("target"));
		assertEquals("sgesture-speech", transition(state(doc, "sgesture"), "speech-event").getAttributeValue("target"));
		assertFinal(doc, "sgesture-speech", "newStartRequestF(");
	}

	@Test
	public void single() throws Exception{
		FusionGenerator gen = new FusionGenerator();
		gen.Single(speech, out);
		Document doc = build(gen);
		Element s = state(doc, "sspeech");
		// Speech alone gets delay 0 and not its 3000 ms timeout, and its expiry goes straight to
		// "speech-final".
		assertEquals("0", timer(s).getAttributeValue("delay"));
		assertEquals("speech-final", transition(s, "timeout-sspeech").getAttributeValue("target"));
		assertFinal(doc, "speech-final", "newStartRequestF2(");
	}

	@Test
	public void buildPrintsTheMachine() throws Exception{
		Document doc = build(new FusionGenerator());
		// Even an empty generator prints init leading to main and two data entries.
		assertEquals("init", doc.getRootElement().getAttributeValue("initialstate"));
		assertTrue(doc.getRootElement().getAttributeValue("schemaLocation",
				Namespace.getNamespace("http://www.w3.org/2001/XMLSchema-instance")).startsWith("http://www.w3.org/2005/07/scxml scxml.xsd "));
		assertEquals("main", state(doc, "init").getChild("transition", ns).getAttributeValue("target"));
		assertEquals(2, doc.getRootElement().getChild("datamodel", ns).getChildren("data", ns).size());
	}

	@Test
	public void buildWritesFileAndEventsList() throws Exception{
		FusionGenerator gen = new FusionGenerator();
		gen.Complementary(speech, gesture, out);
		gen.Single(modality("key", 0), out);
		File file = File.createTempFile("fusion", ".scxml");
		file.deleteOnExit();
		gen.Build(file.getPath());
		Document doc = new SAXBuilder().build(file);
		assertEquals("sspeech-gesture", transition(state(doc, "sspeech"), "gesture-event").getAttributeValue("target"));
		// A set ignores order and duplicates: speech and gesture in a pair plus key alone give
		// three events.
		assertEquals(new HashSet<String>(Arrays.asList("speech-event", "gesture-event", "key-event")),
				new HashSet<String>(Files.readAllLines(new File("eventslist.txt").toPath())));
	}

	//a modality alone and in a pair gets one state, with its own timeout and its single output on expiry
	@Test
	public void singleAndPairShareOneState() throws Exception{
		FusionGenerator gen = new FusionGenerator();
		gen.Single(speech, out);
		gen.Redundancy(speech, gesture, out);
		Document doc = build(gen);
		Element s = state(doc, "sspeech");
		// Once speech also opens a pair, its state waits its own 3000 ms before falling back to
		// the single output.
		assertEquals("3000", timer(s).getAttributeValue("delay"));
		assertEquals("speech-final", transition(s, "timeout-sspeech").getAttributeValue("target"));
		assertEquals("sspeech-gesture", transition(s, "gesture-event").getAttributeValue("target"));
	}

	@Test
	public void secondModalityGetsNoState() throws Exception{
		FusionGenerator gen = new FusionGenerator();
		gen.Complementary(speech, gesture, out);
		Document doc = build(gen);
		// A modality that only completes a pair has no state and no transition from main.
		assertNull(state(doc, "sgesture"));
		assertNull(transition(state(doc, "main"), "gesture-event"));
	}

	@Test(expected = FileNotFoundException.class)
	public void buildIntoMissingFolderFails() throws Exception{
		// The folder does not exist, so opening the file fails before anything is written.
		new FusionGenerator().Build(new File("no-such-folder", "fusion.scxml").getPath());
	}
}
