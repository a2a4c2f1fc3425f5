package de.renrifen.yax.types;

import de.renrifen.yax.common.ConfigurationEvent;
import de.renrifen.yax.common.ConfigurationException;
import de.renrifen.yax.common.DuplicateKeyException;
import de.renrifen.yax.common.IllegalKeyException;
import de.renrifen.yax.log.Log;
import de.renrifen.yax.log.LogBuilder;
import de.renrifen.yax.log.Message;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Component type factory.
 */
public class ComponentTypeFactory extends LogBuilder {

	/** Variable for holding list of implemented types. */
	static ComponentTypes implementedTypes = null;
	
	/** Variable holding class name of the ConstructionType superclass. */
	private String constructTypeClassName = null;

	/** Variable holding class name of the StepType superclass. */
	private String stepTypeClassName = null;
	
	/** Variable holding class package name of ComponentType classes. */
	private String componentTypeClassPackage = null;

	/**
	 * Class constructor.
	 * <p>Retrieves and stores all implemented classes.<br />
	 * <code>Each step</code> class must have a superclass element. Else it won't be found.
	 * <p>All such classes are analysed if are derived from <i>ConstructType</i> or <i>StepType</i>.<br />
	 * All other classes are ignored.
	 *
	 * @throws ConfigurationException if something went wrong
	 */
	public ComponentTypeFactory() throws ConfigurationException {
		this.constructTypeClassName = ConstructType.class.getName();
		this.stepTypeClassName = StepType.class.getName();
		this.componentTypeClassPackage = ConstructType.class.getPackage().getName();		
		// The type list is static and filled by the first factory constructed; later factories
		// reuse it. If the scan throws, the field stays null and the next construction scans
		// again.
		if (implementedTypes == null)
		    implementedTypes = this.retrieveImplementedTypes();	
	}
	
	/**
	 * Creates a new Instance from scratch.
	 * 
	 * @param newClass new class to be instantiated
	 * @return new instance of the class
	 * @throws ConfigurationException if something went wrong
	 */
	public Object getNewInstance(Class newClass) throws ConfigurationException {
		String newClassName = newClass.getName();
		String superClassName = newClass.getGenericSuperclass().toString();
		// The superclass string looks like "class de.renrifen.yax.types.StepType". The package is
		// found at index 6, and the substring keeps the qualified name; if the package is absent,
		// the name becomes empty and the check below fails.
		int i = superClassName.indexOf(this.getComponentTypeClassPackage());
		if (i > 0) {
			superClassName = superClassName.substring(i);
		} else {
			superClassName = "";
		}
		if (superClassName.equals(this.constructTypeClassName) || superClassName.equals(this.stepTypeClassName)) {
			try {
				// Needs an accessible no-argument constructor. Class.newInstance passes on
				// exceptions thrown by that constructor unchanged, including checked ones.
				return newClass.newInstance();
			} catch(InstantiationException ie) {
				System.err.println("InstantiationException: " + ie.getMessage());
				throw new ConfigurationException("ConfigurationException due to an InstantiationException: " + ie.getMessage());
			} catch(IllegalAccessException ile) {
				System.err.println("IllegalAccessException: " + ile.getMessage());
				throw new ConfigurationException("ConfigurationException due to an IllegalAccessException: " + ile.getMessage());
			}			
		} else {
			throw new ConfigurationException("ConfigurationException: new class '" + newClassName + "' is not derived from component type superclass '" + superClassName + "'.");
		}
	}

	/**
	 * Getter class for retrieving list of implemented types.
	 * 
	 * @return implemented types
	 */
	public ComponentTypes getImplementedTypes() {
		return implementedTypes;
	}
	
	
	/**
	 * Retrieve all implemented types.
	 *
	 * @return list of all implemented classes
	 * @throws ConfigurationException if something in the package resource search went wrong
	 */
	private ComponentTypes retrieveImplementedTypes() throws ConfigurationException {
		ComponentTypes componentTypes = new ComponentTypes();
		
		String packageName = this.getComponentTypeClassPackage();
		// first scan for all jars in lib directory
		URL libURL = this.getClass().getClassLoader().getResource("lib/");
		if (libURL == null) {
			throw new ConfigurationException("Cannot find directory 'lib' on the classpath.");
		}
		List<Class> classes = this.getClassesFromJarFiles(packageName, libURL);
		if (classes == null) {
			throw new ConfigurationException("Cannot find any relevant classes at 'lib' directory.");
		}
		// second, scan for custom path on classpath and its classes
		URL customURL = this.getClass().getClassLoader().getResource("custom/");
		// custom/ is optional; classes found there are appended after the lib classes.
		if (customURL != null) {
			File file = new File(URI.create(customURL.toExternalForm()));
			if (file.isDirectory()) {
				List<Class> customClasses = this.getClassesFromDirectory(packageName, customURL);
				if (customClasses != null && customClasses.size() > 0) {
					classes.addAll(customClasses);
				}
			} else {
				this.log(new ConfigurationEvent(this, new Message(customURL + " is not a diretory.", Log.WARN)));
			}
		} else {
			this.log(new ConfigurationEvent(this, new Message("Directory 'custom' is not found on the classpath.", Log.VERBOSE)));
		}
		for (Class jarClass: classes) {
			String superClassName = null;
			try {
				// Only classes directly derived from StepType or ConstructType are
				// instantiated as component types.
				superClassName = jarClass.getGenericSuperclass().toString();
				int i = superClassName.indexOf(this.componentTypeClassPackage);
				if (i > 0) {
					superClassName = superClassName.substring(i);
				} else {
					superClassName = "";
				}
				if (!(superClassName.equals(StepType.class.getName()) || superClassName.equals(ConstructType.class.getName())))
					continue;
				// The catches for IllegalKeyException and DuplicateKeyException rely on
				// newInstance rethrowing the constructor's own exceptions. Any exception not
				// caught by name drops that class silently, and the loop continues.
				ComponentType componentType = (ComponentType) jarClass.newInstance();
				componentTypes.add(componentType);
			} catch(IllegalKeyException ike) {
				System.err.println("IllegalKeyException: " + ike.getMessage());
				throw new ConfigurationException("ConfigurationException due to an IllegalKeyException: " + ike.getMessage());				
			} catch(DuplicateKeyException dke) {
				System.err.println("DuplicateKeyException: " + dke.getMessage());
				throw new ConfigurationException("ConfigurationException due to an DuplicateKeyException: " + dke.getMessage());								
			} catch (InstantiationException ie) {
				System.err.println("InstantiationException: " + ie.getMessage());
				throw new ConfigurationException("ConfigurationException due to an InstantiationException: " + ie.getMessage());
			} catch (IllegalAccessException ile) {
				System.err.println("IllegalAccessException: " + ile.getMessage());
				throw new ConfigurationException("ConfigurationException due to an IllegalAccessException: " + ile.getMessage());
			} catch (Exception e) {
			}
		}
		return componentTypes;
	}
	
	
	/**
	 * Retrieves a list of classes contained in the directory whose qualified file name is given by <i>url</i>.
	 * <p>The criterion a class belongs to this list is the match of the
	 * qualified directory name and the given package.
	 *
	 * @param packageName name of package that has to be matched
	 * @param url URL to directory where the indirect file name has to be derived
	 * @return list of all classes contained in this directory
	 * @throws ConfigurationException if something went wrong
	 */
	private List<Class> getClassesFromDirectory(String packageName, URL url) throws ConfigurationException {
		if (url == null) {
			return null;
		}
		String urlString = url.toExternalForm();
		File directory = new File(URI.create(urlString));
		if (!directory.exists() || !directory.isDirectory()) {
			return null;
		}
		String packageDirectoryName = this.getComponentTypeClassPackage();
		packageDirectoryName = packageDirectoryName.replace(".","/");
		Enumeration<URL> cpUrls = null;
		try {
			// Looks up every classpath location of the package directory, e.g.
			// "de/renrifen/yax/types". The custom folder is used only if one of those locations
			// contains its URL.
			cpUrls = this.getClass().getClassLoader().getResources(packageDirectoryName);
		} catch(IOException ioe) {
			throw new ConfigurationException("Cannot seek for classes due to an IOException", ioe);
		}
		if (cpUrls == null) {
			return null;
		}
		directory = null;
		while(cpUrls.hasMoreElements()) {
			String cpUrlString = cpUrls.nextElement().toExternalForm();
			if (cpUrlString.indexOf(urlString) > -1) {
				directory = new File(new File(URI.create(urlString)), packageDirectoryName);
				break;
			}
		}
		if (directory == null) {
			return null;
		}
		ArrayList<Class> classes = new ArrayList<Class>();
		String[] files = directory.list();
		// Only files directly in the package directory are read; subdirectories are not searched.
		for(int i = 0; i < files.length; i++) {
			if(!files[i].endsWith(".class")) continue;
			// Drops the six-character ".class" suffix, e.g. "Choose.class" becomes
			// "de.renrifen.yax.types.Choose" for this package.
			String className = packageName + '.' + files[i].substring(0, files[i].length()-6);
			try {
				classes.add(Class.forName(className));
			} catch(ClassNotFoundException cnfe) {
				throw new ConfigurationException("Class '" + className + "' not found.");
			}
		}
		return classes;
	}
	
	
	/**
	 * Retrieves a list of classes contained in the all jar files of a directory whose qualified file name is given by <i>url</i>.
	 * <p>The criterion a class belongs to this list is the match of the
	 * qualified directory name and the given package.</p>
	 *
	 * @param packageName name of package that has to be matched
	 * @param url URL to directory
	 * @return list of all classes contained in the jar files stored in this directory
	 * @throws ConfigurationException if an argument is null, a jar cannot be read or a class cannot be loaded
	 */
	private List<Class> getClassesFromJarFiles(String packageName, URL url) throws ConfigurationException {
		if (packageName == null) {
			throw new ConfigurationException("Package name must not be null.");
		}
		if (url == null) {
			throw new ConfigurationException("Directory name must not be null.");
		}
		File baseDirectory = new File(URI.create(url.toExternalForm()));
		if (!baseDirectory.exists() || !baseDirectory.isDirectory()) {
			return null;
		}
		String[] files = baseDirectory.list();
		if (files == null) {
			return null;
		}
		String packagePath = packageName.replace('.','/') + "/";
		ArrayList<Class> classes = new ArrayList<Class>();
		ArrayList jars = new ArrayList();
		// Only jars directly inside lib are scanned, not jars in subdirectories.
		for(int i = 0; i<files.length; i++) {	// at first, decide which files are jars in this folder
			if(!files[i].endsWith(".jar")) continue;
			jars.add(files[i]);
		}
		Enumeration<JarEntry> entries;
		JarEntry jarEntry;
		JarFile jarFile;
		String jarFileName;
		for (int i = 0; i<jars.size(); i++) {
			String classFileName = null;
			try {
				jarFileName = baseDirectory + File.separator + jars.get(i).toString();
				jarFile = new JarFile(jarFileName);
				entries = jarFile.entries();		// check each jar for relevant classes
				while(entries.hasMoreElements()) {
					jarEntry = entries.nextElement();
					// The longer-than check skips the package directory entry itself. Prefix
					// matching also accepts classes in subpackages.
					if(jarEntry.getName().length() > packagePath.length()) {
						if(jarEntry.getName().substring(0, packagePath.length()).equals(packagePath)) {	// entry lies inside the package path
							if(!jarEntry.getName().endsWith(".class")) continue;
							// For example, "de/renrifen/yax/types/Choose.class" becomes
							// "de.renrifen.yax.types.Choose". The jar supplies only names;
							// Class.forName loads through this class's loader, so the jar must
							// also be on the classpath.
							classFileName = jarEntry.getName().replaceAll("/",".").replace(".class","");
							Class classFile = Class.forName(classFileName);
							classes.add(classFile);
						}
					}
				}
				jarFile.close();
			} catch(ClassNotFoundException cnfe) {
				// A single class that cannot be loaded aborts the whole scan.
				throw new ConfigurationException(cnfe.getMessage() + ": " + classFileName);
			} catch(IOException ioe) {
				throw new ConfigurationException(ioe.getMessage());
			}
		}
		return classes;
	}
	
	
	/**
	 * Getter for component type class package.
	 *
	 * @return package of component type class
	 */
	private String getComponentTypeClassPackage() {
		return this.componentTypeClassPackage;
	}
	
	
	/**
	 * Getter for construct type class name.
	 *
	 * @return construction type base class name
	 */
	private String getConstructTypeClassName() {
		return this.constructTypeClassName;
	}

	
	/**
	 * Getter for step type class name.
	 *
	 * @return step type base class name
	 */
	private String getStepTypeClassName() {
		return this.stepTypeClassName;
	}

}
