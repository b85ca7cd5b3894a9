package evtavik.Fusion;

/*
 * Used to store information about redundancy actions
 */ 
public class Redundancy extends FusionType{
    
}
