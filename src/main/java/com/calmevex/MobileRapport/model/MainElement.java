package com.calmevex.MobileRapport.model;

import com.calmevex.MobileRapport.items.EItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for all elements of the whole application.
 */
public class MainElement extends BaseItem
{
	/** For serialisation - uid. */
	private static final long serialVersionUID = 5019627631340162152L;

	
	/**
	 * The additional service starts as an empty item and its setter ignores null, so it is never
	 * null. The other single items start as null.
	 */
	private AdditionalService mAdditionalService = new AdditionalService();
	private Document mDocument = null;
	/**
	 * Getters return these lists themselves, not copies, so changes made by callers affect this
	 * element.
	 */
	private ArrayList<Employee> mEmployees = new ArrayList<Employee>();
	private Wage mWage = null;
	private List<Material> mMaterialUsage = new ArrayList<Material>();
	private Phase mPhase = null;
	private ArrayList<Picture> mPictures = new ArrayList<Picture>();
	private Position mPosition = null;
	private Project mProject = null;
	private List<Project> mProjects = new ArrayList<Project>();
	private TimeRecord mTimeRecord = null;


	/*-- Con(De)structors --*/	
	public MainElement(final EItemType theItemType)
	{}
	
	
	/*-- Properties --*/
	
	/**
	 * Adds a master data employee into the working list of employees that booking is working on.
	 * @param theEmployee
	 */
	public void addEmployee(final Employee theEmployee)
	{
		mEmployees.add(theEmployee);
	}
	
	
	/**
	 * Adds a single usage of a material into the working list of materials that are used for the working on booking.
	 * @param theMaterialUsage
	 */
	public void addMaterialUsage(final Material theMaterialUsage)
	{
		mMaterialUsage.add(theMaterialUsage);
	}
	
	
	/**
	 * Adds a picture item to the working list of picture that are shown.
	 * @param thePicture
	 */
	public void addPicture(final Picture thePicture)
	{
		mPictures.add(thePicture);
	}
	
	
	/**
	 * Adds a project item to the container list. The list can be used for showing of more than one project in a list.
	 * @param theProject
	 */
	public void addProjectToContainer(final Project theProject)
	{
		if (theProject != null)
		{
			mProjects.add(theProject);
		}
		
	}
	
	
	/**
	 * Clears the list of employees.
	 */
	public void clearEmployees()
	{
		mEmployees.clear();
	}
	

	/**
	 * Clears the list of material usages.
	 */
	public void clearMaterials()
	{
		mMaterialUsage.clear();
	}
	
	
	/**
	 * Clears the list of pictures.
	 */
	public void clearPictures()
	{
		mPictures.clear();
	}
	
	
	/**
	 * Gets the additional service item.
	 * @return
	 */
	public AdditionalService getAdditionalService()
	{
		return mAdditionalService;
	}
	
	
	/**
	 * Gets the projects that are shown inside the main list.
	 * @return
	 */
	public List<Project> getAllProjects()
	{
		return mProjects;
	}
	
	
	/**
	 * Gets the current document.
	 * @return
	 */
	public Document getDocument()
	{
		return mDocument;
	}

	
	/**
	 * Gets access to the employeeObject from outside.
	 * @return
	 */
	public ArrayList<Employee> getEmployees()
	{
		return mEmployees;
	}
	
	
	/**
	 * Returns the count of employees.
	 * @return
	 */
	public int getEmployeesCount()
	{
		return mEmployees.size();
	}
	
	
	/**
	 * Returns the employeesListing - a string with the last names of all employees.
	 * @return Employees listing - last name, last name,...
	 */
	public String getEmployeesListing()
	{
		// A separator follows every entry that is not the list's last element, e.g. two employees
		// give "A, B". An empty list gives an empty string.
		final StringBuilder employeesListing = new StringBuilder();
		final String separator = new String(", ");
		
		for (Employee employee : mEmployees)
		{
			employeesListing.append(employee.getLastName());
			
			if (mEmployees.get(mEmployees.size()-1) != employee)
			{
				employeesListing.append(separator);
			}
		}

		return employeesListing.toString();
	}
	
	
	/**
	 * Gets materials usages.
	 * @return
	 */
	public List<Material> getMaterialUsage()
	{
		return mMaterialUsage;
	}
	
	
	/**
	 * Returns the count of used materials.
	 * @return The count of used materials. 
	 */
	public String getMaterialUsageCount()
	{
		// The count is returned as a string, e.g. "3" for three usages.
		return String.valueOf(mMaterialUsage.size());
	}
	
	
	/**
	 * Returns the materials listing -> a string with the descriptions of all used materials.
	 * @return Materials listing - material, material,...
	 */
	public String getMaterialUsageListing()
	{
		// Uses the same joining rule as getEmployeesListing, applied to the material descriptions.
		final StringBuilder materialsListing = new StringBuilder();
		final String separator = new String(", ");
		
		for (Material material : mMaterialUsage)
		{
			materialsListing.append(material.getDescription());
			
			if (mMaterialUsage.get(mMaterialUsage.size()-1) != material)
			{
				materialsListing.append(separator);
			}
		}
		
		return materialsListing.toString();
	}
	
	
	/**
	 * Gets the current phase.
	 * @return
	 */
	public Phase getPhase()
	{
		return mPhase;
	}
	
	
	/**
	 * Gets access to the picture items.
	 * @return
	 */
	public ArrayList<Picture> getPictures()
	{
		return mPictures;
	}
	
	
	/**
	 * Returns the count of pictures.
	 * @return
	 */
	public int getPicturesCount()
	{
		return mPictures.size();
	}
	
	
	/**
	 * Gets the position item.
	 * @return
	 */
	public Position getPosition()
	{
		return mPosition;
	}
	
	
	/**
	 * Gets the current project.
	 * @return
	 */
	public Project getProject()
	{
		return mProject;
	}
	
	
	/**
	 * Gets the global time record item.
	 * @return
	 */
	public TimeRecord getTimeRecord()
	{
		return mTimeRecord;
	}

	
	/**
	 * Gets the wage item.
	 * @return
	 */
	public Wage getWage()
	{
		return mWage;
	}

	
	/**
	 * Sets the global mAdditionalServiceItem.
	 * @param theAdditionalService
	 */
	public void setAdditionalService(final AdditionalService theAdditionalService)
	{
		if (theAdditionalService != null)
		{
			mAdditionalService = theAdditionalService;
		}
	}
	
	
	/**
	 * Sets the current document. This means, that the position is set to null.
	 * @param theDocument
	 */
	public void setDocument(final Document theDocument)
	{
		// The position is cleared on every call, even when the same document or null is passed.
		mPosition = null;
		mDocument = theDocument;
	}

	
	/**
	 * Sets the current phase.
	 * @param thePhase
	 */
	public void setPhase(final Phase thePhase)
	{
		mPhase = thePhase;
	}
	
	
	/**
	 * Sets the current position.
	 * @param thePosition
	 */
	public void setPosition(final Position thePosition)
	{
		mPosition = thePosition;
	}
	
	
	/**
	 * Sets the current project. There is no phase, document nor position set.
	 * @param theProject
	 */
	public void setProject(final Project theProject)
	{
		// Phase, document and position are cleared on every call, so none is left from a previous
		// project. The project list, employees, materials and pictures are kept.
		mPhase = null;
		mDocument = null;
		mPosition = null;
		mProject = theProject;
	}
	
	
	/**
	 * Sets the global time record item.
	 * @param theTimeRecord
	 */
	public void setTimeRecord(final TimeRecord theTimeRecord)
	{
		// Null is ignored, so once set, the time record cannot be cleared through this setter.
		if (theTimeRecord != null)
		{
			mTimeRecord = theTimeRecord;
		}
	}

	
	/**
	 * Sets the wage item.
	 * @param theWage
	 */
	public void setWage(final Wage theWage)
	{
		mWage = theWage;
	}
}
