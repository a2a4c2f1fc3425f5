package de.renrifen.yax;

import de.renrifen.yax.types.PortType;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * This class describes the parsed port information of a pipeline element.
 * 
 */
public class Port extends Element {

    /** Name for a pipeline. */
    public static final String PIPELINE = "pipeline";
    
    /** Marks a creator that is an implementation. */
    public static final String IMPLEMENTATION = "implementation";
    
    /** The port localname. */
    public static final String PORT = "port";
    
    /** The port bound to a list. */
    public static final String SEQUENCE = "sequence";
    
    /** The port selection. */
    public static final String SELECT = "select";
    
    /** The creator of a port. */
    public static final String CREATOR = "creator";
    
    /** The port is used as input. */
    public static final String INPUT = "input";

    /** The port is used as output. */
    public static final String OUTPUT = "output";

	/** Port name as given in XProc file. */
	private String name = null;
	
	/** Sequence name as given in XProc file. */
	private String sequence = null;
	
	/** Select name as given in XProc file. */
	private String select = null;

	/** Creator name of the port. */
	private String creator;

	/** B{input} or B{output}. */
	private String direction = null;

	/** The C{Component} of the port. */
	private Component component = null;
        
    /** Connections from and to the C{Component}. */
    private Connections connections = new Connections();
 
    /** Temporary token of the port. */
    private Token tempToken = null;

    /** Permanent token of the port. */
    private Token permaToken = null;
    
	/**
	 * Constructs a {@link Port} used by a {@link Component}.
	 * 
	 * @param parent the parent port
	 * @param namespaceURIString the namespace name
	 * @param localNameString the local name
	 * @param qNameString the qualified name (B{to be resolved to URL!})
	 * @param attributes the attributes as given in YAX file
	 * @param component the {@link Component} that the port belongs to
 	 * @param creator the creator of the port
	 */
	protected Port(Object parent, String namespaceURIString, String localNameString,
					String qNameString, Attributes attributes, Component component, String creator) {
		
		// The superclass copies the attributes first; init then reads name, sequence and select
		// from that copy.
		super(parent, namespaceURIString, localNameString, qNameString, attributes);

		init(component, creator);

	}

	/**
	 * Constructs a {@link Port} used by a {@link Component}.
	 * 
	 * @param parent the parent port
	 * @param qName the qualified name
	 * @param attributes attribute list
	 * @param component the {@link Component} the port belongs to
 	 * @param creator the creator of the port
	 */
	protected Port(Object parent, QName qName, Attributes attributes, Component component, String creator) {
		
		super(parent, qName, attributes);
		
		init(component, creator);

	}

	/**
	 * Initalisation of ports.
	 * @param component the component of the port
	 * @param creator the creator of the port
	 */
	public void init(Component component, String creator) {

		// init is public; calling it again re-reads the attributes and replaces component and
		// creator.
		setName();
		// Matched by empty namespace URI and local name. A namespaced or missing attribute gives
		// null.
		setSequence(attributes.getValue("", SEQUENCE));
		setSelect(attributes.getValue("",SELECT));
		// Only the local name "input" counts as input. Every other local name, whatever its
		// namespace, becomes output.
		setDirection(getElementQName().getLocalPart().equals(INPUT)?INPUT:OUTPUT);
		setComponent(component);
		setCreator(creator);
	}
	
	/**
	 * Sets the name of port from the attributes.
	 */
	public void setName() {
		// Tries empty URI plus local name first, then the qualified name for attribute sets
		// without local names. "unknown" as the last resort keeps name non-null, which the
		// port-name checks rely on.
		name = this.attributes.getValue("",PORT);
		if(name == null) {
			name = this.attributes.getValue(PORT);
		}
		if(name == null) {
			name = "unknown";
		}
	}

	/**
	 * Gives the name of port.
	 * 
	 * @return name
	 */
	public String getName() {
		
		return name;
	}
	
	
	/**
	 * Port to DOM, with connections.
	 * 
	 * @param document attach the port to
	 * @return the port as an element branch of the DOM
	 */
	public org.w3c.dom.Element toElement(Document document) {
		
		org.w3c.dom.Element element = null;
		element = document.createElement(getElementQName().getLocalPart());		
		
		for(int i = 0; i < attributes.getLength(); i++) {
			
			// The prefix is rebuilt from the URI: none for no namespace, "xproc" for the XProc
			// namespace, "yax" for any other.
			String prefix = attributes.getURI(i).equals("")?"":
				(attributes.getURI(i).equals("http://www.w3.org/TR/2006/xproc/1.0")?"xproc":"yax");
			prefix = prefix.equals("")?"":prefix+":";
			// A non-empty qualified name wins; otherwise prefix plus local name is used. For
			// example, the yax URI with local name "select" gives "yax:select".
			String name = attributes.getQName(i).equals("")?prefix+attributes.getLocalName(i):attributes.getQName(i);
			String value = attributes.getValue(i);			
			
			element.setAttribute(name,value);
			
		}
						
		// Marks the creator of the port.
		element.setAttribute("yax:"+CREATOR, getCreator());
		
		// Add connections to port.
		for(org.w3c.dom.Element connectionElement : connections.toElement(document)) {
			
			// Connections become child elements after all attributes are set.
			element.appendChild(connectionElement);
			
		}
		
		return element;
	}

	/**
	 * Returns the pipeline tracing of the connections in dot output.
	 * 
	 * @return dot pipe trace
	 */
	public String toDotPipeTrace() {
		
		return connections.toDotPipeTrace(this);
	}

	/**
	 * Returns the port tracing of the connections in dot output.
	 * 
	 * @return dot port trace
	 */
	public String toDotPortTrace() {
		return connections.toDotPortTrace(this);
	}

	/**
	 * Gets creator.
	 *
	 * @return creator
	 */
	public String getCreator() {
		return creator;
	}

	

	/**
	 * Gets select.
	 *
	 * @return select
	 */
	public String getSelect() {
		return select;
	}

	/**
	 * Gives the sequence of port.
	 * 
	 * @return sequence
	 */
	public String getSequence() {
		
		return sequence;
	}

	/**
	 * Gives the direction of port (B{input} or B{output}).
	 * 
	 * @return direction of port (B{input} or B{output})
	 */
	public String getDirection() {
	
		return direction;
	}

    /**
     * Adds a conntection to the port.
	 * 
	 * @param component
	 * @param port
	 * @param direction
	 */
	public void addConnection(Component component, Port port, String direction) {
        
        connections.add(this, component, port, direction);

	}

	/**
     * Returns the connection object.
	 * 
	 * @return connection
	 */
	public Connections getConnections() {
		
		return connections;
	}
	
	public Connection getFirstConnection() {
		
		// Returns whichever connection getAll yields first, or null when there are none.
		for (Connection connection : this.getConnections().getAll()) {
			
			return connection;
			
		}
		return null;
		
	}
		
	/**
	 * If a port has a connection to a queue
	 * and the queue is to run, then this connection is returned.
	 * 
	 * @return the connection or null
	 */
	public Connection getToRunConnection() {
		
		for (Connection connection : this.getConnections().getAll()) {		
				
			// Connections to anything other than a Queue are skipped. The first queue reporting
			// isToRun wins, and null means none is to run.
			if(connection.getComponent() instanceof Queue) {
				Queue queue = (Queue)connection.getComponent();
				
				if(queue.isToRun()) {				
					return connection;
				}			
			}		
		}

		return null;
		
	}
		
	/**
	 * Checks if port has connections or not.
	 * 
	 * @return true if port has connections <br>
	 *         false if not
	 */
	public boolean hasConnections() {
		
		if (connections.size() > 0)
			return true;
		else
			return false;

	}
	
	/**
	 * Sets the creator of a port.
	 * 
	 * @param creator
	 */
	private void setCreator(String creator) {
	
		this.creator = creator;
		
	}

	/**
	 * Sets direction of port.
	 * 
	 * @param direction of port (B{input} or B{output})
	 */
	private void setDirection(String direction) {
		
		this.direction = direction;
		
	}

	/**
	 * Sets select.
	 *
	 * @param select the select string
	 */
	private void setSelect(String select) {
		this.select = select;
	}

	/**
	 * Sets sequence of port.
	 * 
	 * @param sequence
	 */
	private void setSequence(String sequence) {
		
		this.sequence = sequence;
		
	}

	/**
	 * Gets the value of component.
	 *
	 * @return component
	 */
	public Component getComponent() {
		return component;
	}

	/**
	 * Sets the value of component.
	 *
	 * @param component the value for component
	 */
	private void setComponent(Component component) {
		this.component = component;
	}

	/**
	 * Gets the value of permaToken.
	 *
	 * @return permaToken
	 */
	public Token getPermaToken() {
		return permaToken;
	}

	/**
	 * Sets the value of permaToken.
	 *
	 * @param permaToken the value for permaToken
	 */
	public void setPermaToken(Token permaToken) {
		this.permaToken = permaToken;
	}

	/**
	 * Gets the value of tempToken.
	 *
	 * @return tempToken
	 */
	public Token getTempToken() {
		return tempToken;
	}

	/**
	 * Sets the value of tempToken.
	 *
	 * @param tempToken the value for tempToken
	 */
	public void setTempToken(Token tempToken) {
		this.tempToken = tempToken;
	}
    
	/**
	 * Checks whether the port was created by the root.
	 *
	 * @return true if the creator contains the root name
	 */
	public boolean isCreatedByRoot() {

		// Substring test, so any creator containing "yax.root" counts. creator must not be null
		// here or in isCreatedImplicit.
		if (creator.indexOf("yax.root") > -1)
			return true;
		
		return false;
	}

	/**
	 * Checks whether the port was created implicitly by an implementation.
	 *
	 * @return true if the creator contains the implementation marker
	 */
	public boolean isCreatedImplicit() {

		// Substring test, so the marker may appear anywhere in the creator string.
		if (creator.indexOf(IMPLEMENTATION) > -1)
			return true;
		
		return false;
	}

	/**
	 * Checks whether the port was created explicitly.
	 *
	 * @return not created by an implementation
	 */
	public boolean isCreatedExplicit() {

		// Everything not implicit counts as explicit, root-created ports included, unless their
		// creator also contains the implementation marker.
		return !isCreatedImplicit();
	}

	public boolean isSourcePort() {
		
		// Exact, case-sensitive comparison. The name is never null, so equals cannot throw here or
		// in the checks below.
		return this.getName().equals(PortType.getSourcePortName());
		
	}
	
	public boolean isResultPort() {

		return this.getName().equals(PortType.getResultPortName());
		
	}

	public boolean isReferencePort() {
		return this.getName().equals(PortType.getReferencePortName());		
	}
	
	public boolean isStylesheetPort() {
		return this.getName().equals(PortType.getStylesheetPortName());		
	}

	public boolean isSchemaPort() {
		return this.getName().equals(PortType.getSchemaPortName());		
	}

}
