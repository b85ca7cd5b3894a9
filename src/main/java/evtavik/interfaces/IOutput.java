package evtavik.interfaces;

/*
 * An output of a fusion action, implemented by the caller of FusionGenerator
 */
public interface IOutput {

	//event sent to the IM by the final state
	public String getEvent();
	//name given in the start request
	public String getEventName();
}
