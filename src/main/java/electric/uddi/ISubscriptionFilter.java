package electric.uddi;

/**
 * An inquiry whose results a subscription follows.
 */
public interface ISubscriptionFilter extends IInquiryCommand
{
}
