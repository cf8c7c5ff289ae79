package electric.uddi;

/**
 * A command of the inquiry API, sent to the inquiry endpoint without authorization.
 */
public interface IInquiryCommand extends ICommand
{
}
