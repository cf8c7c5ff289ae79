/*
 * Carries MIME attachments between SOAP messages and call arguments. On receipt, each attachment
 * of a message is registered with an IReader under its content id, its "cid:"-prefixed id and its
 * label, so references in the body can resolve to it. On send, MIME-typed parameters are added to
 * the message as attachments: inputs for a request, and outputs plus the return value for a
 * response. A SchemaException raised while extracting a raw value is rethrown as
 * java.rmi.MarshalException carrying its text.
 */
package electric.soap.util;

import electric.soap.SOAPMessage;
import electric.soap.rpc.Parameter;
import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.SchemaException;

import java.rmi.MarshalException;

public final class SOAPAttachments
{
    public static void registerAttachments( SOAPMessage message, IReader reader )
    {
        MIMEData[] attachments = message.getAttachments();
        for ( int i=0; i<attachments.length; i++ )
        {
            MIMEData data = attachments[i];
            // Registering both the bare id and the "cid:" form lets a reference in either form
            // find the same MIMEData. The label is registered even when the content id is null.
            if(data.getContentId() != null)
                reader.addObject( data.getContentId(), data );               
            if(data.getContentId() != null)
                reader.addObject( "cid:"+data.getContentId(), data );               
            reader.addObject( data.getContentLabel(), data );               
        }
    }
    
    public static void addRequestAttachments( SOAPMessage message, Parameter parameters[], Object arguments[] )
        throws MarshalException
    {
        for ( int i=0; i<parameters.length; i++ )
        {
            try
            {
                // arguments[i] is taken as the value of parameters[i]. Only MIME-typed input
                // parameters are attached, and their raw object must be a MIMEData for the cast to
                // succeed.
                if ( parameters[i].getType() instanceof MIMEType && parameters[i].isInput() )
                    message.addAttachment( (MIMEData)parameters[i].getRawObject( arguments[i] ) );
            }
            catch ( SchemaException ex )
            {
                throw new MarshalException( ex.toString() );
            }
        }
    }
    
    public static void addResponseAttachments( SOAPMessage message, Parameter parameters[], Parameter returnParam, Object arguments[], Value returnValue )
        throws MarshalException
    {
        try
        {
            for ( int i=0; i<parameters.length; i++ )
            {
                if ( parameters[i].getType() instanceof MIMEType && parameters[i].isOutput() )
                    message.addAttachment( (MIMEData)parameters[i].getRawObject( arguments[i] ) );
            }
            
            // The return value is attached only when returnParam is non-null and MIME-typed; its
            // object is then read from returnValue.
            if ( returnParam != null && returnParam.getType() instanceof MIMEType )
                message.addAttachment( (MIMEData)returnValue.getObject() );
        }
        catch ( SchemaException ex )
        {
            throw new MarshalException( ex.toString() );
        }
    }
}
