package de.renrifen.yax.types;

import de.renrifen.yax.Component;
import de.renrifen.yax.Port;
import de.renrifen.yax.Step;
import de.renrifen.yax.Token;
import de.renrifen.yax.common.RunException;
import de.renrifen.yax.common.StepEvent;
import de.renrifen.yax.config.Preferences;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.Message;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * sub types
 * 
    <declare-step-type> 
    -------------------
        @type
        @description? 
        input+
        output+
        option+

    <import>
    --------
        @href 
        
    <declare-step>
    --------------------
        @type 
        input+
        output+
        p:declare-step*
        
    <p:input>
    ---------
        @port
        @kind?
        @sequence?
        
    <p:output>
    ----------
        @port
            
        p:document+ 
         
    <p:option>
    ----------
        @name 
        
 		p:empty
 
    <p:empty/>
    ----------
    
    <p:pipeline>
    ------------
        @profile-schema?
        @name?
        
        p:input+
        p:output+
        p:option?
        p:variable* 
        p:serialization*    
        p:pipeline-step
      	p:step*,
        p:identify?
        
    <p:step>  
    -------
        @type    
      
        p:option?
	    p:variable*
	    p:serialization
	    
    <p:identify>  
    ------------
        @name    
        
        p:label+
        
    <p:label>  
    ---------
        @name    

        p:interface()* 
      	p:text()* 
*/

/**
 * The class defines a kind of model for the XProc standard step types. on the whole
 * YAX adds some additional step and step attributes.
 * 
 *
 */
public class StepType extends ComponentType implements Run {

	/**
	 * Name of the step declaration type
	 */
	public static final String DECLARE_STEP_TYPE        = "declare-step-type";

	/**
	 * While this is false, run logs a "not yet implemented" warning whenever standard
	 * implementation warnings are enabled in the preferences.
	 */
	private boolean useSuperRun = false;
	
	/**
	 * Runs the step of the step type according this specification
	 * 
	 * @param step The token instance of the step
	 * 
	 * @throws RunException Thrown in the case of property IO or IO processing errors.
	 * In the most cases the errors are related to IO or I/O processing.
	 * 
	 */
	@Override
	public void run(Step step) throws RunException
	{
  		if (Log.isVerbose()) 
  		{
  			log (new StepEvent(step, new Message("started.", Log.VERBOSE)));
  		}

   	 	// The default run is a pass-through: the input token object is handed unchanged to the
   	 	// output port, with no copy.
   	 	Token token = setInputToken(step);
  	
    	if (! useSuperRun && Preferences.getInstance().isStandardImplementationWarnings()) 
    	{
			log (new StepEvent(step, new Message("Is not yet implemented and uses the default implementation for step processing.", Log.WARN)));
    	}
    	
    	setOutputToken(step, token);

    	if (Log.isVerbose()) 
  		{
  			log (new StepEvent(step, new Message("completed.", Log.VERBOSE)));
  		}
	}

	/**
	 * Inner subroutine for processing the standard step. Sets the input context.
	 * @param step The step which is processed.
	 * @return The token which represents the input port content of the step.
	 * @throws RunException
	 */
	protected Token setInputToken(Step step)
	throws RunException
	{
   	 	Token token = null;

	   	/*
	   	 * get implicit input port
	   	 */
	   	Port inputPort = step.getImplicitInputPort();
	   	if (inputPort == null) // safety check
	   	{
	   		StepEvent event = new StepEvent(step, new Message("Implicit input port not found.", Log.ERROR), RunException.class);
	   		throw new RunException(event.getMessageMessage(), event);
	   	}

	   	/*
	   	 * finds connected sender port
	   	 */
		Port sender = inputPort.getFirstConnection().getPort(); // TODO bad implementation: p:count(//p:input[@port = 'out'])=1 is assured by validation
		// Only the first connection is read, so further senders on the implicit input port are
		// ignored.
		if (sender == null) 
		{
   			StepEvent event = new StepEvent(step, new Message("Sender port not found", Log.ERROR), RunException.class);
   			throw new RunException(event.getMessageMessage(),event);
		}
    	
		/*
		 * gets senders token as step input and sets it to step implicit input port
		 */
		token = sender.getTempToken();
		// If the sender holds no token, the step stops with an error naming the sender component
		// and port.
		if (token == null)
		{
			Component senderComponent = (Component) sender.getParent();
			StepEvent event = new StepEvent(step, new Message("Context at sender port '"+senderComponent.getName()+"'/'"+sender.getName()+"' not found.", Log.ERROR), RunException.class);
			throw new RunException(event.getMessageMessage(),event);
		}
		// The sender's token is stored on this step's input port as well as returned.
		inputPort.setTempToken(token);
		
		return token;
	} 
	/**
	 * Inner subroutine for processing the standard step. Sets the output context.
	 * @param step The step which is processed.
	 * @param token The token which represents the output port content of the step.
	 * @throws RunException
	 */
	protected void setOutputToken(Step step, Token token)
	throws RunException
	{
		/*
	   	 * get implicit output port
	   	 */
	   	Port outputPort = step.getImplicitOutputPort();
	   	if (outputPort == null) // safety check
	   	{
	   		StepEvent event = new StepEvent(step, new Message("Implicit output port not found.", Log.ERROR), RunException.class);
	   		throw new RunException(event.getMessageMessage(), event);
	   	}
	   	// This replaces whatever the output port held. In the default run, input and output ports
	   	// then share one token object.
	   	outputPort.setTempToken(token);
	} 

	/**
	 * Returns an element representation of the containing step type. The value own namespace and local name
	 * are <i>xproc:declare-step-type</i>. The default namespace prefix is <i>xproc</i>
	 * 
	 *  @return The step type element
	 */
	public Element toElement(Document document)
	{
		Element config = null;
		
		// Port elements are appended before parameter elements.
		config = document.createElement("xproc:"+DECLARE_STEP_TYPE);
		config.setAttribute("type", getName().getLocalPart());
		config.setAttribute("yax:description", getDescription());

		for (PortType portType : getPortTypes())
		{
			config.appendChild(portType.toElement(document));
		}
		for (ParameterType parameterType : getParameterTypes()) 
		{
			config.appendChild(parameterType.toElement(document));
		}
		return config;
	}

	/*
	 * Creates the step type with a QName based on the standardized XProc namespace URI, 
	 * the local name, the adapted XProc standard namespace prefix or YAX namespace URI and prefix, 
	 * and the library name according the passed arguments:
	 * 
	 * home
	 * "xproc" -> XProc namespace and prefix, and library name "xproc.standard"
	 * "yax"   -> YAX namespace and prefix, and library name "yax.standard"
	 * 
	 */
	protected void registerStepType(String home, String name) 
	{
		String nameSpaceURI    = "http://www.w3.org/TR/2006/xproc/1.0";
		String nameSpacePrefix = "xproc";
		String libraryName     = "xproc.standard";

		// Any home other than "yax" keeps the XProc namespace and library, and a null home throws
		// NullPointerException.
		if (home.equals("yax"))
		{
			nameSpaceURI    = "http://www.renrifen.de/yax/1.0";
			nameSpacePrefix = "yax";
			libraryName     = "yax.standard";
		}
		setName(new QName(nameSpaceURI, name, nameSpacePrefix));
		setLibraryName(libraryName);
	}
	
	/*
	 * Creates the step type with a QName based on the standardized XProc namespace URI, 
	 * the local name, the adapted XProc standard namespace prefix or YAX namespace URI and prefix, 
	 * and the passed library name according the passed arguments:
	 * 
	 * home
	 * "xproc" -> XProc namespace and prefix
	 * "yax"   -> YAX namespace and prefix
	 * 
	 */
	protected void registerStepType(String home, String name, String libraryName)
	{
		String nameSpaceURI    = "http://www.w3.org/TR/2006/xproc/1.0";
		String nameSpacePrefix = "xproc";

		// As above, any home other than "yax" keeps the XProc namespace, and a null home throws
		// NullPointerException.
		if (home.equals("yax"))
		{
			nameSpaceURI    = "http://www.renrifen.de/yax/1.0";
			nameSpacePrefix = "yax";
		}
		setName(new QName(nameSpaceURI, name, nameSpacePrefix));
		setLibraryName(libraryName);
	}

	/**
	 * Compares this type with a component type
	 * 
	 * @param obj The component type to compare with
	 * @return 0 if the other component type is equal, a negative integer if this component type lexically is less and a positive
	 * integer if this component type lexically is greater.
	 */
	@Override
	public int compareTo(Object obj)
	{
		// Anything that is not a ComponentType causes a ClassCastException.
		ComponentType c = (ComponentType) obj;

		// The library name decides first, e.g. "xproc.standard" sorts before "yax.standard"
		// whatever the step names are.
		int i = getLibraryName().compareTo(c.getLibraryName());
		if (i!=0)
			return i;
		
	    String thisName = getName().getPrefix();
	    // An empty prefix gives the bare local name, e.g. "Rename"; otherwise the result is
	    // "xproc:Rename".
	    if (thisName.length()>0)
	    	thisName += ":";
	    thisName += getName().getLocalPart();
	    
	    String cName = c.getName().getPrefix();
	    if (cName.length()>0)
	    	cName += ":";
	    cName += c.getName().getLocalPart();
	    
	    // String order is case-sensitive, so "xproc:Store" sorts before "xproc:rename".
	    return thisName.compareTo(cName);
	}

	/**
	 * @return the useSuperRun
	 */
	public boolean isUseSuperRun() {
		return useSuperRun;
	}

	/**
	 * @param useSuperRun the useSuperRun to set
	 */
	public void setUseSuperRun(boolean useSuperRun) {
		this.useSuperRun = useSuperRun;
	}
}
