package de.renrifen.yax;

/**
 * Implementing this interface the pipeline graph can be produced.
 * 
 */
public abstract interface Graph {
            
    /**
     * Initialises the dot output of the pipeline graph.
     * 
     * @param cnt the counter
     * @return the counter
     */
    public int toDotInit(int cnt);
           
    /**
     * Returns the pipeline tracing in dot output.
     * @return A dotPipeTrace for pipes
     */
    public abstract DotNode toDotPipeTrace();
        
    /**
     * Returns the port tracing in dot output.
     * @return A dotPortTrace for all ports. 
     */
    public abstract DotNode toDotPortTrace();
 
}
