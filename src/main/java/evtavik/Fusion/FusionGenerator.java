package evtavik.Fusion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang3.tuple.Pair;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import evtavik.interfaces.IModality;
import evtavik.interfaces.IOutput;

/*
 * FusionGenerator used to generate the fusion mechanism and part of the scxml
 * architecture
 */


/**
 * Used to get all the fusion actions. complementary redundancy and single.
 */
public class FusionGenerator {
	
	private Complementary comp; //complementary fusion actions
	private Redundancy redun; //redundancy fusion actions
	private Single sing;//single fusion actions
	private HashSet<String> EventsList; //hashset containing all the events

	public FusionGenerator(){
		comp = new Complementary();
		redun = new Redundancy();
		sing = new Single();
	}
	
	//use to add a complementary fusion action
	public void Complementary(IModality m1, IModality m2,IOutput out){
		comp.add(m1, m2, out);
	}
	//use to add a redundancy fusion action
	public void Redundancy(IModality m1, IModality m2,IOutput out){
		redun.add(m1, m2, out);
	}
	//use to add a single fusion action
	public void Single(IModality m,IOutput out){
		sing.add(m, out);
	}
	
	//define the namespaces used in the scxml
	private Namespace nsscxml = Namespace.getNamespace("http://www.w3.org/2005/07/scxml"); 
	private Namespace nscomm = Namespace.getNamespace("commons","http://commons.apache.org/scxml");
	
	//build the scxml and will output the result in the standard output stream
	public void Build(){
		// The event set is rebuilt on every build, so names from an earlier build are never
		// carried over.
		EventsList = new HashSet<String>();
		//create the document that will contain all the scxml
        Document doc = CreateDocument(); 
        //set the xmloutputter
        XMLOutputter outter = new XMLOutputter();
        outter.setFormat(Format.getPrettyFormat());
        //output the result in the standard output stream
        System.out.println(outter.outputString(doc));    
	}
	//build the scxml and will output the result to the file name specified in parameters
	public void Build(String fileName) throws FileNotFoundException, IOException{
		 // The event set is rebuilt here because CreateDocument fills it and the list file below
		 // is written from it.
		 EventsList = new HashSet<String>();
		 //create the document that will contain all the scxml
         Document doc = CreateDocument(); 
         //set the xmloutputter
         XMLOutputter outter = new XMLOutputter();
         outter.setFormat(Format.getPrettyFormat());
         //output the result in the filename specified in parameter
         PrintWriter pw = new PrintWriter(fileName);
         outter.output(doc,pw);
         pw.close();
         // The list is always written to eventslist.txt in the working directory and replaces it
         // on each build.
         PrintWriter pw1 = new PrintWriter("eventslist.txt");
         //print the event list in a file called eventslist.txt
         for(String ev : EventsList){
        	 pw1.println(ev);
         }
         pw1.flush();
         pw1.close();
         
	}
	
	private Document CreateDocument(){
	  /*create the main document*/  
	  Document doc = new Document();    
      Element root = new Element("scxml",nsscxml);
      root.addNamespaceDeclaration(nscomm);
      root.addNamespaceDeclaration(Namespace.getNamespace("emma","http://www.w3.org/2003/04/emma"));
      root.addNamespaceDeclaration(Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance"));
      root.addNamespaceDeclaration(Namespace.getNamespace("mmi","http://www.w3.org/2008/04/mmi-arch"));
      root.setAttribute("schemaLocation","http://www.w3.org/2005/07/scxml scxml.xsd http://commons.apache.org/scxml commons.xsd http://www.w3.org/2008/04/mmi-arch mmi.xsd http://www.w3.org/2003/04/emma emma.xsd",Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance"));
      root.setAttribute("version","1.0");
      // This must name the "init" state that is added to the root further down.
      root.setAttribute("initialstate","init");
       
      doc.setRootElement(root);

      Element datamodel = new Element("datamodel",nsscxml);
      Element data1 = new Element("data",nsscxml);
      data1.setAttribute("name", "data1");
      Element data2 = new Element("data",nsscxml);
      data2.setAttribute("name", "data2");
      datamodel.addContent(data1);
      datamodel.addContent(data2);
      root.addContent(datamodel);
      
      // The init state has a transition with no event, so the machine moves straight into "main".
      root.addContent(
    		  AddTransition(CreateState("init"),"main")
    		  );
      Element main = CreateState("main");
      root.addContent(main);
      
      // A modality registered under several fusion kinds gets a single state here. States are
      // emitted in hash order, not in the order they were registered.
      Collection<IModality> col = new HashSet<IModality>();
      col.addAll(comp.getModalities());
      col.addAll(redun.getModalities());
      col.addAll(sing.getModalities());
      for(IModality m : col){
    	  AddTransition(main,"s"+m.getEvName(),m.getEventName());
    	  if(!EventsList.contains(m.getEventName())){
    		  EventsList.add(m.getEventName());
    	  }
    	  // A single-only modality keeps a timeout of 0, so its timer fires at once and leads to
    	  // its "-final" state. With only complementary or redundancy, a timeout sends the machine
    	  // back to "main" and the first event is dropped. With both, the modality's own timeout
    	  // applies, and on expiry the single output is sent.
    	  String target ="main";
    	  int timeout = 0;
    	  if(sing.hasKey(m)){
    		  target = m.getEvName() + "-final";
    	  }
    	  if(comp.hasKey(m) ||redun.hasKey(m)){
    		  timeout = m.getTimeOut();
    	  }
    	  // The id "s"+evName must match the id given to AddExit below, because the timer's send
    	  // id and its cancel id are both built from it.
    	  Element state = CreateTimedState("s"+m.getEvName(), timeout, target);
    	  root.addContent(state);
    	  
    	  if(sing.hasKey(m)){
    		  root.addContent(
    				  	CreateFinalState(
    				  			m.getEvName() + "-final", 
    				  			sing.getOutput(m).getEvent(), 
    				  			sing.getOutput(m).getEventName(),true
    				  	)
    				  );
    	  }
    	  if(comp.hasKey(m)){
    		  for(Pair<IModality, IOutput> pair : comp.getPairList(m)){
    			  // The target id must equal the id of the final state created next, or the
    			  // transition has no target.
    			  AddTransition(state, "s"+m.getEvName()+"-"+pair.getLeft().getEvName(), pair.getLeft().getEventName());
    			  Element final_state = CreateFinalState(
				    			"s"+m.getEvName()+"-"+pair.getLeft().getEvName(),
    							pair.getRight().getEvent(), 
    							pair.getRight().getEventName(),
    							false
    					  );
    			  root.addContent(
    					  final_state
    					  );
    	    	  if(!EventsList.contains(pair.getLeft().getEventName())){
    	    		  EventsList.add(pair.getLeft().getEventName());
    	    	  }
    		  }
    	  }  	  
    	  if(redun.hasKey(m)){
    		  for(Pair<IModality, IOutput> pair : redun.getPairList(m)){
    			  AddTransition(state, "s"+m.getEvName()+"-"+pair.getLeft().getEvName(), pair.getLeft().getEventName());
    			  Element final_state = CreateFinalState(
  				    			"s"+m.getEvName()+"-"+pair.getLeft().getEvName(),
      							pair.getRight().getEvent(), 
      							pair.getRight().getEventName(),
      							false
      					  );
    			  root.addContent(
      					  final_state
      					  );
    	    	  if(!EventsList.contains(pair.getLeft().getEventName())){
    	    		  EventsList.add(pair.getLeft().getEventName());
    	    	  }
    		  }
    	  }
    	  // The onexit cancel stops the pending timer when a second event leaves the state first,
    	  // so no stray timeout is raised later.
    	  AddExit(state,"s"+m.getEvName());
      } 
      
      return doc;
	}
	

	/**
	 * CREATE STATE METHODS
	 **/

	//create an standard state in XML format
	private Element CreateState(String id){
	      Element el = new Element("state",nsscxml).setAttribute("id",id);
	      Element entry = new Element("onentry",nsscxml).addContent(new Element("log",nsscxml).setAttribute("label","["+id+"]").setAttribute("expr","READY"));
	      el.addContent(entry);
	      return el;		
	}
	
	//create a state with a timeout
	private Element CreateTimedState(String id,int delay,String target){
	      Element el = new Element("state",nsscxml).setAttribute("id",id);
	      Element entry = new Element("onentry",nsscxml).addContent(new Element("log",nsscxml).setAttribute("label","["+id+"]").setAttribute("expr","READY"));
	      // On entry, data1 takes the data of the event that opened the fusion window.
	      Element assign = new Element("assign",nsscxml).setAttribute("name","data1").setAttribute("expr","${_eventdata.data}");
	      entry.addContent(assign);
	      // The delay is written as a bare integer string. The send id "state1-timer-"+id is the
	      // one that AddExit cancels.
	      Element send = new Element("send",nsscxml).setAttribute("id","state1-timer-" + id).setAttribute("event","timeout-" + id).setAttribute("delay",delay+"").setAttribute("target","").setAttribute("targettype","").setAttribute("namelist", "");
	      Element trans = new Element("transition",nsscxml).setAttribute("target",target).setAttribute("event","timeout-"+id);
	      entry.addContent(send);
	      el.addContent(entry);
	      el.addContent(trans);
	      return el;
	}

	//add exit to a state
	private Element AddExit(Element el,String id){
		Element exit = new Element("onexit",nsscxml).addContent(new Element("cancel",nsscxml).setAttribute("sendid", "state1-timer-"+id));
		el.addContent(exit);
		return el;
	}
	
	//create a final state
	private Element CreateFinalState(String id,String event,String eventName,boolean one){
	      Element el = new Element("state",nsscxml).setAttribute("id",id);
	      Element entry = new Element("onentry",nsscxml).addContent(new Element("log",nsscxml).setAttribute("label","["+id+"]").setAttribute("expr","READY"));
	      
	      //for a fusion of two events, store the second event's data in data2
	      if(!one){
	    	  // For two-event fusion, data2 takes the data of the second event, and data1 still
	    	  // holds the first.
	    	  Element assign = new Element("assign",nsscxml).setAttribute("name","data2").setAttribute("expr","${_eventdata.data}");
	    	  entry.addContent(assign);
	      }
	      Element commvar = null;
	      
	      //construct the start request to send to the IM
	      if(one){
	    	  // The event name is placed inside single quotes in the expression, so it must not
	    	  // contain a single quote.
	    	  commvar = new Element("var",nscomm).setAttribute("name","startRequest").setAttribute("expr", "${mmi:newStartRequestF2(contextId, 'FUSION', 'IM', mmi:newRequestId(contextId), null, data1, '"+eventName+"')}");
	      }else{
	    	  commvar = new Element("var",nscomm).setAttribute("name","startRequest").setAttribute("expr", "${mmi:newStartRequestF(contextId, 'FUSION', 'IM', mmi:newRequestId(contextId), null, data1,data2, '"+eventName+"')}");
	      }
	      entry.addContent(commvar);
	      
	      Element send = new Element("send",nsscxml).setAttribute("event", event).setAttribute("target","IM").setAttribute("targettype","MC").setAttribute("namelist", "startRequest");
	      entry.addContent(send);
	      
	      // Every final state returns to "main" with no event, ready for the next input.
	      Element trans = new Element("transition",nsscxml).setAttribute("target","main");
	      el.addContent(entry);
	      el.addContent(trans);
	      return el;
	}
	

	/**
	 * 	ADD TRANSITION METHODS
	 */
	
	//add simple transition
	private Element AddTransition(Element el,String target){
		Element transition = new Element("transition",nsscxml).setAttribute("target", target);
		el.addContent(transition);
		return el;
	}
	
	//add transition with an event "evt" as well
	private Element AddTransition(Element el,String target,String evt){
		Element transition = new Element("transition",nsscxml).setAttribute("target", target).setAttribute("event", evt);
		el.addContent(transition);
		return el;
	}
	

    
    
}
