package evtavik.Fusion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import evtavik.interfaces.IModality;
import evtavik.interfaces.IOutput;

/*
 * Used to store fusion actions of two modalities: under the modality whose event
 * opens the fusion window, the pairs (modality that completes it, output)
 */
public class FusionType {

	private HashMap<IModality, List<Pair<IModality, IOutput>>> pairs = new HashMap<IModality, List<Pair<IModality, IOutput>>>();

	//use to add a fusion action of m1 followed by m2
	public void add(IModality m1, IModality m2, IOutput out){
		if(!pairs.containsKey(m1)){
			pairs.put(m1, new ArrayList<Pair<IModality, IOutput>>());
		}
		pairs.get(m1).add(Pair.of(m2, out));
	}

	//modalities that open at least one fusion action
	public Collection<IModality> getModalities(){
		return pairs.keySet();
	}

	public boolean hasKey(IModality m){
		return pairs.containsKey(m);
	}

	//pairs filed under m, in the order they were added
	public List<Pair<IModality, IOutput>> getPairList(IModality m){
		return pairs.get(m);
	}
}
