package evtavik.interfaces;

/*
 * An input modality, implemented by the caller of FusionGenerator
 */
public interface IModality {

	//short name used in the state ids ("s"+name)
	public String getEvName();
	//name of the event raised by the modality
	public String getEventName();
	//fusion window: delay of the timer started by the modality's event
	public int getTimeOut();
}
