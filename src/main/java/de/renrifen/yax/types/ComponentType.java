package de.renrifen.yax.types;

import de.renrifen.yax.Component;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.log.LogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * Required methods in classes that derive component type.
 * 
 * <p>This abstract class should be inherited by StepType and ConstructType.</p>
 */
public abstract class ComponentType extends LogBuilder implements Comparable {

	/** Prefix of the xproc core library. */
	public static final String XPROC = "xproc";
	
	/** Prefix of the YAX library. */
	public static final String YAX = "yax";

	/**
	 * Attribute names and flag values used when describing types. YES and NO equal the strings
	 * addParameterType stores for the required flag.
	 */
	public static final String YES = "yes";

	public static final String NO = "no";

	public static final String TYPE = "type";
	
	public static final String PORT = "port";

	public static final String NAME = "name";

	public static final String VALUES = "values";
	
	public static final String PARAMETER = "parameter";

	public static final String REQUIRED = "required";

	public static final String SEQUENCE = "sequence";
	
	public static final String DESCRIPTION = "description";

	/** Library name variable. */
	protected String libraryName = null;

	/** Name variable. */
	protected QName name = null;
    /** Class name variable. */
    protected String className = null;
    /** Description variable. */
    protected String description = null;

	/** Variable describing all port arguments by name. */
	private HashMap<String,PortType> portTypes = new HashMap<String,PortType>();

	/** Variable describing all parameter arguments by name. */
	private HashMap<String,ParameterType> parameterTypes = new HashMap<String,ParameterType>();


	
	/**
	 * Setting the name of this type.
	 * 
	 * @param name qualified name of this type
	 */
	protected void setName(QName name) {
		this.name = name;
	}
	
	
	/**
	 * Setting the name of this type's library.
	 * 
	 * @param libraryName name of library that contains this type
	 */
	protected void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
	
	
	/**
	 * Getter for setting the library attribute to fixed w3c xml processing pipeline library.
	 * 
	 * @return namespace string of xml processing pipeline library
	 */
	protected String getXProcStandardLibraryName() {
		return "xproc.standard";
	}
	
	
	/**
	 * Getter for setting the library attribute to fixed w3c xml processing pipeline options library.
	 *
	 * @return namespace string of xml processing pipeline options library
	 */
	protected String getXProcOptionsLibraryName() {
		return "xproc.options";
	}
	
	
	/**
	 * Getter for setting the library attribute to fixed YAX pipeline standard library.
	 * 
	 * @return namespace string of YAX standard library
	 */
	protected String getYaxStandardLibraryName() {
		return "yax.standard";		
	}

	
	/**
	 * Getter for setting the library attribute to fixed YAX pipeline options library.
	 *
	 * @return namespace string of YAX options library
	 */
	protected String getYaxOptionsLibraryName() {
		return "yax.options";		
	}
	
	
    /**
     * Returns description text of this component type.
     *
     * @return description of component type
     */
    public String getDescription() {
        return this.description;
    }


	
    /**
     * Setting the description of this type.
     * 
     * @param description text that describes this type
     */
    public void setDescription(String description) {
        this.description = description;
    }


	
	/**
	 * Adds a supported port to this component type.
	 * 
	 * @param name port name
     * @throws ConfigurationException if key is not unique or invalid
	 */
	public void addPortType(String name) throws ConfigurationException {
		// HashMap.put replaces an earlier port type of the same name without error, so the last
		// registration for a name wins. The same holds for the other addPortType overloads and for
		// addParameterType.
		this.portTypes.put(name, new PortType(name));
	}
	
	
	/**
	 * Adds a supported port to this component type.
	 * 
	 * @param name port name
	 * @param sequence indicates whether port may get more than one token
     * @throws ConfigurationException if key is not unique or invalid
	 */
	public void addPortType(String name, boolean sequence) throws ConfigurationException {
		this.portTypes.put(name, new PortType(name, sequence));
	}


	/**
	 * Adds a supported port to this component type.
	 * 
	 * <p>Negating <code>bySourceRequired</code> causes that the token "arrives" at
	 * implicit input port, but no link with auto-generated name is tried to connect.</p>
	 * 
	 * @param name port name
	 * @param sequence indicates whether port may get more than on token
	 * @param bySourceRequired indicates whether the port that is implicitly (by algorithm) connected to this port is required
     * @throws ConfigurationException if key is not unique or invalid
	 */
	public void addPortType(String name, boolean sequence, boolean bySourceRequired) throws ConfigurationException {
		this.portTypes.put(name, new PortType(name, sequence, bySourceRequired));
	}

	
	/**
	 * Adds a supported port to this component type.
	 * 
	 * @param name port name
	 * @param sequence indicates whether port may get more than on token
	 * @param select port name that is implicitly (by algorithm) connected to this port
     * @throws ConfigurationException if key is not unique or invalid
	 */
	public void addPortType(String name, boolean sequence, String select) throws ConfigurationException {
		this.portTypes.put(name, new PortType(name, sequence, select));
	}

	
	/**
	 * Adds a supported port to this component type.
	 * 
	 * <p>Negating <code>bySourceRequired</code> causes that the token "arrives" at
	 * implicit input port, but no link with auto-generated name is tried to connect.</p>
	 * 
	 * @param name port name
	 * @param sequence indicates whether port may get more than on token
	 * @param select port name that is implicitly (by algorithm) connected to this port
	 * @param bySourceRequired indicates whether the port that is implicitly (by algorithm) connected to this port is required
     * @throws ConfigurationException if key is not unique or invalid
	 */
	public void addPortType(String name, boolean sequence, String select, boolean bySourceRequired) throws ConfigurationException {
		this.portTypes.put(name, new PortType(name, sequence, select, bySourceRequired));
	}

	
	/**
	 * Adds an implicit port to the given component for the source and result port types.
	 * 
	 * <p>Other port types are ignored.</p>
	 * 
	 * @param component component to which the port should be added
	 * @param portType port type to be added
	 */
	public void addImplicitPort(Component component, PortType portType) {
		// Only source and result port types produce an implicit port, added under the xproc
		// namespace.
		if (!portType.getName().equals(PortType.getSourcePortName()) && !portType.getName().equals(PortType.getResultPortName()) )
			return;
		// The last argument is tagged with the library, e.g. library "yax.standard" gives
		// "implementation.yax.standard". A null library name appends the text "null".
		component.addPort("http://www.w3.org/TR/2006/xproc/1.0", portType.getDirection(), "", portType.getPortAttributes(), new StringBuilder("implementation.").append(this.getLibraryName()).toString());
	}
	
	
	/**
	 * Adds a supported parameter to this component type.
	 * 
	 * @param name parameter name
	 * @param required indicates whether this parameter is required or not
	 * @param values allowed values for this parameter
     * @throws ConfigurationException if key is not unique or invalid
	 */
	public void addParameterType(String name, boolean required, String[] values) throws ConfigurationException {
		this.parameterTypes.put(name, new ParameterType(name, (required?"yes":"no"), values));
	}


	
	/**
	 * Getting all port types for this step type.
	 * 
	 * @return list of all supported port types for this step type
	 */
	public ArrayList<PortType> getPortTypes() {
		// Returns a new list, so callers may change it without affecting this type. Its order
		// follows HashMap iteration, not the order in which ports were added.
		return new ArrayList<PortType>(this.portTypes.values());
	}
	
	
	/**
     * Returns list of reachable parameter types.
     *
     * @return list of parameter types, may be empty
     */
    public ArrayList<ParameterType> getParameterTypes() {
        return new ArrayList<ParameterType>(this.parameterTypes.values());
    }

	
	/**
	 * Getting the name of this type.
	 * 
	 * @return name of component type
	 */
	public QName getName() {
		return this.name;
	}


    /**
     * Getting the prefixed name of this type.
     *
     * @return name of component type
     */
    public String getPrefixedName() {
        // Requires the name to be set. For local part "choose" in the YAX namespace the result is
        // "yax:choose"; in an unrecognised namespace it is just "choose".
        String name = "";
        String prefix = this.getPrefix();
        if (prefix != null && !prefix.isEmpty()) {
            name += prefix + ":";
        }
        name += this.name.getLocalPart();
        return name;
    }


	public String getPrefix() {
		// Only the YAX and xproc namespace URIs map to a prefix; every other namespace, including
		// the empty one, returns null.
		String namespace = this.name.getNamespaceURI();
		String prefix = null;
		if (namespace.equals("http://www.renrifen.de/yax/1.0")) {
			prefix = YAX;
		} else if (namespace.equals("http://www.w3.org/TR/2006/xproc/1.0")) {
			prefix = XPROC;
		}
		return prefix;
	}
	
	/**
     * Getting name of component type.
     * 
     * <p>Returned name depends on the direct superclass of this type.</p>
     *
     * @return name of component type
     */
    public String getComponentTypeType() {
    	String result = null;
        // For a non-generic superclass the string is "class " plus the qualified name, and
        // substring(6) drops those six characters, e.g. "class de.renrifen.yax.types.StepType"
        // becomes "de.renrifen.yax.types.StepType". Only the direct superclass counts, so a type
        // derived through an intermediate class returns null.
        String currentClassName = this.getClass().getGenericSuperclass().toString().substring(6);
        String stepTypeClassName = StepType.class.getName();
        String stepTypeClassSimpleName = StepType.class.getSimpleName();
        String constructTypeClassName = ConstructType.class.getName();
        String constructTypeClassSimpleName = ConstructType.class.getSimpleName();
        if (currentClassName.equals(stepTypeClassName)) {
            result = stepTypeClassSimpleName; 
        } else if (currentClassName.equals(constructTypeClassName)) {
            result = constructTypeClassSimpleName;
        }
        return result;
    }
    
    
    /**
     * Detecting whether current step is a default step for
     * usage outside a step declaration.
     * 
     * @return <code>true</code> if tested step is a default step
     */
    public boolean isStep() {
        // Compares only the local part, so a "step" name in any namespace qualifies.
        String nameString = this.name.getLocalPart();
        return nameString.equals("step");
    }
    
    /**
     * Detecting whether current type is a step or a construct type.
     * 
     * @return <code>true</code> if tested type is a step type
     */
    public boolean isStepType() {
        String stepTypeClassName = StepType.class.getName();
        // Same direct-superclass rule as getComponentTypeType: an indirect subclass of StepType
        // yields false.
        String className = this.getClass().getGenericSuperclass().toString().substring(6);
        return className.equals(stepTypeClassName);
    }
    
    
    /**
     * Detecting whether current type is a step or a construct type.
     * 
     * @return <code>true</code> if tested type is a construct
     */
    public boolean isConstructType() {
        String constructTypeClassName = ConstructType.class.getName();
        // Direct-superclass comparison; an indirect subclass of ConstructType yields false.
        String className = this.getClass().getGenericSuperclass().toString().substring(6);
        return className.equals(constructTypeClassName);
    }



	/**
	 * Getting the containing library of this type.
	 * 
	 * @return name of library
	 */
	public String getLibraryName() {
		return this.libraryName;
	}
	
	
	/**
	 * Getting the class name of this type.
	 *
	 * @return class name
	 */
	public String getClassName() {
		return this.className;
	}
	
}
