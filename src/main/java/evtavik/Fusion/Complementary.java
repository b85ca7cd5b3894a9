package evtavik.Fusion;

/*
 * Used to store information about complementary actions
 */ 
public class Complementary extends FusionType{
    
}
