package evtavik.Fusion;

import java.util.Collection;
import java.util.HashMap;

import evtavik.interfaces.IModality;
import evtavik.interfaces.IOutput;

/*
 * Used to store information about single actions: the output of each modality
 */
public class Single {

	private HashMap<IModality, IOutput> outputs = new HashMap<IModality, IOutput>();

	//use to add a single action
	public void add(IModality m, IOutput out){
		outputs.put(m, out);
	}

	public Collection<IModality> getModalities(){
		return outputs.keySet();
	}

	public boolean hasKey(IModality m){
		return outputs.containsKey(m);
	}

	public IOutput getOutput(IModality m){
		return outputs.get(m);
	}
}
