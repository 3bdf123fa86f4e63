/*
 * Builds DocumentTypeConfiguration objects from a SAX stream and adds them to a caller-supplied
 * list, in the same way as the device location handler. startDocument clears the list and the text
 * buffer, and startElement clears the buffer and starts a new object at each
 * DocumentTypeConfiguration tag. endMyElement either adds that object when its tag closes or
 * copies the buffered text into one field through the base class's getCurrentValue readers.
 */
package com.dornevan.components.taskmanagement.ws.xml;

import com.dornevan.components.taskmanagement.db.contract.DocumentTypeConfiguration;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskTypeDocumentTypeConfigurationXMLHandler extends QuatenusDefaultHandler
{
	private List<DocumentTypeConfiguration> docTypeConfigurations;

	/**
	 * Null until the first DocumentTypeConfiguration opening tag; a field tag that comes before it
	 * would call a setter on null.
	 */
	private DocumentTypeConfiguration conf = null;

	public TaskTypeDocumentTypeConfigurationXMLHandler(List<DocumentTypeConfiguration> docTypeConfigurations, QuatenusEncryptedResult encryptedResult)
	{
		super(encryptedResult);
		this.docTypeConfigurations = docTypeConfigurations;
	}

	@Override
	public void endMyElement(String uri, String localName, String name) throws SAXException
	{
		// The closing record tag adds the object, and the else keeps the field chain from running
		// for it; the buffer is still cleared below.
		if (localName.equals("DocumentTypeConfiguration"))
		{
			docTypeConfigurations.add(conf);
		}
		else if (!valorActual.toString().equals(""))
		{
			// At most one branch runs per tag, and an unknown tag sets nothing. ForeignKeyId is
			// stored as the task type id. UserId and DeviceId use the OrNull readers, while
			// LastUpdatedUserId uses the plain int reader.
			if (localName.equals("DocTypeConfigurationId")) conf.setDocTypeConfigurationId(getCurrentValueAsInt());
			else if (localName.equals("ForeignKeyId")) conf.setTaskTypeId(getCurrentValueAsInt());
			else if (localName.equals("DocTypeId")) conf.setDocTypeId(getCurrentValueAsInt());
			else if (localName.equals("DocTypeName")) conf.setDocTypeName(getCurrentValueAsString());
			else if (localName.equals("DocTypeCode")) conf.setDocTypeCode(getCurrentValueAsString());
			else if (localName.equals("DocTypeShortName")) conf.setDocTypeShortName(getCurrentValueAsString());
			else if (localName.equals("IsEnabled")) conf.setEnabled(getCurrentValueAsBoolean());
			else if (localName.equals("IsRequired")) conf.setRequired(getCurrentValueAsBoolean());
			else if (localName.equals("ConfigurationType")) conf.setConfigurationType(getCurrentValueAsString());
			else if (localName.equals("ConfigurationTypeForGrid")) conf.setConfigurationTypeForGrid(getCurrentValueAsString());
			else if (localName.equals("TaskStatus")) conf.setTaskStatus(getCurrentValueAsCharOrNull());
			else if (localName.equals("TaskUserStatus")) conf.setTaskUserStatus(getCurrentValueAsCharOrNull());
			else if (localName.equals("UserName")) conf.setUserName(getCurrentValueAsString());
			else if (localName.equals("UserId")) conf.setUserId(getCurrentValueAsIntOrNull());
			else if (localName.equals("DeviceId")) conf.setDeviceId(getCurrentValueAsIntOrNull());
			else if (localName.equals("DeviceCode")) conf.setDeviceCode(getCurrentValueAsString());
			else if (localName.equals("LastUpdatedUserId")) conf.setLastUpdatedUserId(getCurrentValueAsInt());
			else if (localName.equals("LastUpdatedDate")) conf.setLastUpdatedDate(getCurrentValueAsString());
			else if (localName.equals("StatusForGrid")) conf.setStatusForGrid(getCurrentValueAsString());
		}

		// Cleared after every closing tag, matched or not, so no text carries over into the next
		// element.
		valorActual.delete(0, valorActual.length());
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		valorActual = new StringBuilder();
		// Clearing here leaves the caller's list holding only the records of the document now
		// being parsed.
		docTypeConfigurations.clear();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		valorActual.delete(0, valorActual.length());

		if (localName.equals("DocumentTypeConfiguration"))
		{
			conf = new DocumentTypeConfiguration();
		}
	}
}
