import evtavik.Fusion.FusionGenerator;
import evtavik.interfaces.IModality;
import evtavik.interfaces.IOutput;

/*
 * Example of a caller of the library: it registers one action of each kind,
 * prints the scxml, then writes it to fusion.scxml and the events to eventslist.txt
 */
public class FusionExample {

	//an input modality: its short name, its event and its fusion window
	static class Modality implements IModality {
		private String name;
		private int timeout;

		Modality(String name, int timeout){
			this.name = name;
			this.timeout = timeout;
		}
		public String getEvName(){ return name; }
		public String getEventName(){ return name + "-input"; }
		public int getTimeOut(){ return timeout; }
	}

	//an output: the event sent to the IM and its name in the start request
	static class Output implements IOutput {
		private String event;

		Output(String event){
			this.event = event;
		}
		public String getEvent(){ return event; }
		public String getEventName(){ return event.toLowerCase(); }
	}

	public static void main(String[] args) throws Exception{
		IModality speech = new Modality("speech", 3000);
		IModality point = new Modality("point", 2000);
		IModality key = new Modality("key", 0);

		FusionGenerator gen = new FusionGenerator();
		//"put that there": speech completed by a pointing gesture
		gen.Complementary(speech, point, new Output("PUT_THAT_THERE"));
		//a selection said and pointed at the same time
		gen.Redundancy(point, speech, new Output("SELECT"));
		//a key press alone
		gen.Single(key, new Output("HELP"));

		gen.Build();
		gen.Build("fusion.scxml");
	}
}
