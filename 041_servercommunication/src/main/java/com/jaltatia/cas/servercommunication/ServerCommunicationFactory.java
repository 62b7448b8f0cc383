package com.jaltatia.cas.servercommunication;

/**
 * Creates ServerCommunicationSenders for particular server URIs
 */
public interface ServerCommunicationFactory {
    /**
     * @param serverURI the server URI
     * @param messageClass the Java class objects to send will be instances of
     * @return a new ServerCommunicationSender
     * @param <M> Message type
     */
    public <M> ServerCommunicationSender<M> getSender(String serverURI, Class<M> messageClass);

    /**
     * @param serverURI the server URI
     * @param resourceClass the Java class to retrieve objects will be instances of
     * @return a new ServerCommunicationGetter
     * @param <R> Response type
     */
    public <R> ServerCommunicationGetter<R> getGetter(String serverURI, Class<R> resourceClass);

    /**
     * @param serverURI the server URI
     * @param resourceClass the Java class to retrieve objects will be instances of
     * @param messageClass the Java class objects to send will be instances of
     * @return a new ServerCommunicationPoster
     * @param <R> Response type
     * @param <M> Message type
     */
    public <M, R> ServerCommunicationPoster<M, R> getPoster(String serverURI, Class<M> messageClass, Class<R> resourceClass);

    /**
     * @param serverURI the server URI
     * @param messageClass the Java class objects to send will be instances of
     * @return a new ServerCommunicationPutter
     * @param <R> Response type
     * @param <M> Message type
     */
    public <M, R> ServerCommunicationPutter<M, R> getPutter(String serverURI, Class<M> messageClass, Class<R> resourceClass);

    /**
     * @param resourceURI the resource URI
     * @return a new ServerCommunicationDeleter
     */
    public ServerCommunicationDeleter getDeleter(String resourceURI);
}
