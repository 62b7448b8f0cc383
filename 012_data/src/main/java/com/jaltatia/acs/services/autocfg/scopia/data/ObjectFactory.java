package com.jaltatia.acs.services.autocfg.scopia.data;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry that JAXB reads to learn the schema-derived classes of this package.
 * JAXBContext.newInstance on the package name, or on this class, looks here and registers the type
 * each create method returns. If a method is removed, its type can drop out of a context built
 * from this class alone. It would then be unknown to marshalling and unmarshalling unless another
 * registered class refers to it. The class holds no fields, so one instance can be shared freely.
 * Every method returns a new object, never null and never reused between calls.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.jaltatia.acs.services.autocfg.scopia.data
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link VInOutType }
     */
    public VInOutType createVInOutType() {
        // Each create method here is a bare call to the public no-argument constructor with no
        // further setup, so any default values come from the created class itself. The same holds
        // for every method that follows. Adding a type to the package means adding a method of the
        // same shape so a context built from this class picks it up.
        return new VInOutType();
    }

    /**
     * Create an instance of {@link VirtualRoomType }
     */
    public VirtualRoomType createVirtualRoomType() {
        return new VirtualRoomType();
    }

    /**
     * Create an instance of {@link RecordingStoppedNotification }
     */
    public RecordingStoppedNotification createRecordingStoppedNotification() {
        return new RecordingStoppedNotification();
    }

    /**
     * Create an instance of {@link ConflictInfoType }
     */
    public ConflictInfoType createConflictInfoType() {
        return new ConflictInfoType();
    }

    /**
     * Create an instance of {@link GetAirpairIdResponse }
     */
    public GetAirpairIdResponse createGetAirpairIdResponse() {
        return new GetAirpairIdResponse();
    }

    /**
     * Create an instance of {@link ListActiveSpeakersType }
     */
    public ListActiveSpeakersType createListActiveSpeakersType() {
        return new ListActiveSpeakersType();
    }

    /**
     * Create an instance of {@link DisplaySubFramesListType }
     */
    public DisplaySubFramesListType createDisplaySubFramesListType() {
        return new DisplaySubFramesListType();
    }

    /**
     * Create an instance of {@link SipType }
     */
    public SipType createSipType() {
        return new SipType();
    }

    /**
     * Create an instance of {@link GlobalAddressBookUpdatedNotification }
     */
    public GlobalAddressBookUpdatedNotification createGlobalAddressBookUpdatedNotification() {
        return new GlobalAddressBookUpdatedNotification();
    }

    /**
     * Create an instance of {@link CreateUserRequest }
     */
    public CreateUserRequest createCreateUserRequest() {
        return new CreateUserRequest();
    }

    /**
     * Create an instance of {@link NotificationsListType }
     */
    public NotificationsListType createNotificationsListType() {
        return new NotificationsListType();
    }

    /**
     * Create an instance of {@link DeleteUserResponse }
     */
    public DeleteUserResponse createDeleteUserResponse() {
        return new DeleteUserResponse();
    }

    /**
     * Create an instance of {@link LayoutInfoType }
     */
    public LayoutInfoType createLayoutInfoType() {
        return new LayoutInfoType();
    }

    /**
     * Create an instance of {@link PExInfoType }
     */
    public PExInfoType createPExInfoType() {
        return new PExInfoType();
    }

    /**
     * Create an instance of {@link DeleteOrganizationResponse }
     */
    public DeleteOrganizationResponse createDeleteOrganizationResponse() {
        return new DeleteOrganizationResponse();
    }

    /**
     * Create an instance of {@link OutLayoutPartType }
     */
    public OutLayoutPartType createOutLayoutPartType() {
        return new OutLayoutPartType();
    }

    /**
     * Create an instance of {@link CallInProgressNotification }
     */
    public CallInProgressNotification createCallInProgressNotification() {
        return new CallInProgressNotification();
    }

    /**
     * Create an instance of {@link CreateUserResponse }
     */
    public CreateUserResponse createCreateUserResponse() {
        return new CreateUserResponse();
    }

    /**
     * Create an instance of {@link ParticipantOutputLayoutSetNotification }
     */
    public ParticipantOutputLayoutSetNotification createParticipantOutputLayoutSetNotification() {
        return new ParticipantOutputLayoutSetNotification();
    }

    /**
     * Create an instance of {@link CancelConferenceResponse }
     */
    public CancelConferenceResponse createCancelConferenceResponse() {
        return new CancelConferenceResponse();
    }

    /**
     * Create an instance of {@link ModifyTerminalRequest }
     */
    public ModifyTerminalRequest createModifyTerminalRequest() {
        return new ModifyTerminalRequest();
    }

    /**
     * Create an instance of {@link AInType }
     */
    public AInType createAInType() {
        return new AInType();
    }

    /**
     * Create an instance of {@link GetServerInfoResponse }
     */
    public GetServerInfoResponse createGetServerInfoResponse() {
        return new GetServerInfoResponse();
    }

    /**
     * Create an instance of {@link DeleteUserRequest }
     */
    public DeleteUserRequest createDeleteUserRequest() {
        return new DeleteUserRequest();
    }

    /**
     * Create an instance of {@link NotificationType }
     */
    public NotificationType createNotificationType() {
        return new NotificationType();
    }

    /**
     * Create an instance of {@link ProxyTunneledRequest }
     */
    public ProxyTunneledRequest createProxyTunneledRequest() {
        return new ProxyTunneledRequest();
    }

    /**
     * Create an instance of {@link GetConferenceNoteListResponse }
     */
    public GetConferenceNoteListResponse createGetConferenceNoteListResponse() {
        return new GetConferenceNoteListResponse();
    }

    /**
     * Create an instance of {@link TpModeStateChangedNotification }
     */
    public TpModeStateChangedNotification createTpModeStateChangedNotification() {
        return new TpModeStateChangedNotification();
    }

    /**
     * Create an instance of {@link EncryptionType }
     */
    public EncryptionType createEncryptionType() {
        return new EncryptionType();
    }

    /**
     * Create an instance of {@link ModifyUserResponse }
     */
    public ModifyUserResponse createModifyUserResponse() {
        return new ModifyUserResponse();
    }

    /**
     * Create an instance of {@link PersonType }
     */
    public PersonType createPersonType() {
        return new PersonType();
    }

    /**
     * Create an instance of {@link RegUnregForConfNotificationsRequest }
     */
    public RegUnregForConfNotificationsRequest createRegUnregForConfNotificationsRequest() {
        return new RegUnregForConfNotificationsRequest();
    }

    /**
     * Create an instance of {@link GetParticipantInfoResponse }
     */
    public GetParticipantInfoResponse createGetParticipantInfoResponse() {
        return new GetParticipantInfoResponse();
    }

    /**
     * Create an instance of {@link DictionaryType.Entry }
     */
    public DictionaryType.Entry createDictionaryTypeEntry() {
        // Entry is built without an enclosing DictionaryType instance, so it must stay a static
        // nested class. The method name joins the outer and inner names so it cannot clash with a
        // factory method for some other class called Entry.
        return new DictionaryType.Entry();
    }

    /**
     * Create an instance of {@link ModifyUserPasswordRequest }
     */
    public ModifyUserPasswordRequest createModifyUserPasswordRequest() {
        return new ModifyUserPasswordRequest();
    }

    /**
     * Create an instance of {@link AddressType }
     */
    public AddressType createAddressType() {
        return new AddressType();
    }

    /**
     * Create an instance of {@link ListOfCostsType }
     */
    public ListOfCostsType createListOfCostsType() {
        return new ListOfCostsType();
    }

    /**
     * Create an instance of {@link InviteParticipantResponse }
     */
    public InviteParticipantResponse createInviteParticipantResponse() {
        return new InviteParticipantResponse();
    }

    /**
     * Create an instance of {@link NoteType }
     */
    public NoteType createNoteType() {
        return new NoteType();
    }

    /**
     * Create an instance of {@link ConfResponseType }
     */
    public ConfResponseType createConfResponseType() {
        return new ConfResponseType();
    }

    /**
     * Create an instance of {@link SetLayoutNoSelfSeeResponse }
     */
    public SetLayoutNoSelfSeeResponse createSetLayoutNoSelfSeeResponse() {
        return new SetLayoutNoSelfSeeResponse();
    }

    /**
     * Create an instance of {@link MixersInfoType }
     */
    public MixersInfoType createMixersInfoType() {
        return new MixersInfoType();
    }

    /**
     * Create an instance of {@link VInType }
     */
    public VInType createVInType() {
        return new VInType();
    }

    /**
     * Create an instance of {@link SDAccessType }
     */
    public SDAccessType createSDAccessType() {
        return new SDAccessType();
    }

    /**
     * Create an instance of {@link UserUpdatedNotification }
     */
    public UserUpdatedNotification createUserUpdatedNotification() {
        return new UserUpdatedNotification();
    }

    /**
     * Create an instance of {@link MobileType }
     */
    public MobileType createMobileType() {
        return new MobileType();
    }

    /**
     * Create an instance of {@link DeleteHistoryConferenceRequest }
     */
    public DeleteHistoryConferenceRequest createDeleteHistoryConferenceRequest() {
        return new DeleteHistoryConferenceRequest();
    }

    /**
     * Create an instance of {@link AdvancedPropertiesType }
     */
    public AdvancedPropertiesType createAdvancedPropertiesType() {
        return new AdvancedPropertiesType();
    }

    /**
     * Create an instance of {@link ConfRequestType }
     */
    public ConfRequestType createConfRequestType() {
        return new ConfRequestType();
    }

    /**
     * Create an instance of {@link DeletePartListType }
     */
    public DeletePartListType createDeletePartListType() {
        return new DeletePartListType();
    }

    /**
     * Create an instance of {@link NewSpeakerNotification }
     */
    public NewSpeakerNotification createNewSpeakerNotification() {
        return new NewSpeakerNotification();
    }

    /**
     * Create an instance of {@link SetBOSPartListType }
     */
    public SetBOSPartListType createSetBOSPartListType() {
        return new SetBOSPartListType();
    }

    /**
     * Create an instance of {@link GetParticipantInfoRequest }
     */
    public GetParticipantInfoRequest createGetParticipantInfoRequest() {
        return new GetParticipantInfoRequest();
    }

    /**
     * Create an instance of {@link ParticipantsListType }
     */
    public ParticipantsListType createParticipantsListType() {
        return new ParticipantsListType();
    }

    /**
     * Create an instance of {@link OrganizationVMRType }
     */
    public OrganizationVMRType createOrganizationVMRType() {
        return new OrganizationVMRType();
    }

    /**
     * Create an instance of {@link H320Type }
     */
    public H320Type createH320Type() {
        return new H320Type();
    }

    /**
     * Create an instance of {@link GetAirpairCompletionStatusResponse }
     */
    public GetAirpairCompletionStatusResponse createGetAirpairCompletionStatusResponse() {
        return new GetAirpairCompletionStatusResponse();
    }

    /**
     * Create an instance of {@link MuteUnmuteAllAudioRequest }
     */
    public MuteUnmuteAllAudioRequest createMuteUnmuteAllAudioRequest() {
        return new MuteUnmuteAllAudioRequest();
    }

    /**
     * Create an instance of {@link PartType }
     */
    public PartType createPartType() {
        return new PartType();
    }

    /**
     * Create an instance of {@link LayoutDisplayChangedNotification }
     */
    public LayoutDisplayChangedNotification createLayoutDisplayChangedNotification() {
        return new LayoutDisplayChangedNotification();
    }

    /**
     * Create an instance of {@link SetWaitingRoomStateResponse }
     */
    public SetWaitingRoomStateResponse createSetWaitingRoomStateResponse() {
        return new SetWaitingRoomStateResponse();
    }

    /**
     * Create an instance of {@link ConferenceType }
     */
    public ConferenceType createConferenceType() {
        return new ConferenceType();
    }

    /**
     * Create an instance of {@link ExtendConferenceResponse }
     */
    public ExtendConferenceResponse createExtendConferenceResponse() {
        return new ExtendConferenceResponse();
    }

    /**
     * Create an instance of {@link CallAlertingNotification }
     */
    public CallAlertingNotification createCallAlertingNotification() {
        return new CallAlertingNotification();
    }

    /**
     * Create an instance of {@link VirtualRoomUpdatedNotification }
     */
    public VirtualRoomUpdatedNotification createVirtualRoomUpdatedNotification() {
        return new VirtualRoomUpdatedNotification();
    }

    /**
     * Create an instance of {@link SetPartToBOSRequest }
     */
    public SetPartToBOSRequest createSetPartToBOSRequest() {
        return new SetPartToBOSRequest();
    }

    /**
     * Create an instance of {@link SourceType }
     */
    public SourceType createSourceType() {
        return new SourceType();
    }

    /**
     * Create an instance of {@link ConfListType }
     */
    public ConfListType createConfListType() {
        return new ConfListType();
    }

    /**
     * Create an instance of {@link ConfType }
     */
    public ConfType createConfType() {
        return new ConfType();
    }

    /**
     * Create an instance of {@link GetGatekeeperRequest }
     */
    public GetGatekeeperRequest createGetGatekeeperRequest() {
        return new GetGatekeeperRequest();
    }

    /**
     * Create an instance of {@link RegUnregForAllNotificationsResponse }
     */
    public RegUnregForAllNotificationsResponse createRegUnregForAllNotificationsResponse() {
        return new RegUnregForAllNotificationsResponse();
    }

    /**
     * Create an instance of {@link ProxyTunneledResponse }
     */
    public ProxyTunneledResponse createProxyTunneledResponse() {
        return new ProxyTunneledResponse();
    }

    /**
     * Create an instance of {@link DictionaryType }
     */
    public DictionaryType createDictionaryType() {
        return new DictionaryType();
    }

    /**
     * Create an instance of {@link UrlType }
     */
    public UrlType createUrlType() {
        return new UrlType();
    }

    /**
     * Create an instance of {@link AirpairBasicResponseType }
     */
    public AirpairBasicResponseType createAirpairBasicResponseType() {
        return new AirpairBasicResponseType();
    }

    /**
     * Create an instance of {@link SetChosenXTResponse }
     */
    public SetChosenXTResponse createSetChosenXTResponse() {
        return new SetChosenXTResponse();
    }

    /**
     * Create an instance of {@link GetUserProfileResponse }
     */
    public GetUserProfileResponse createGetUserProfileResponse() {
        return new GetUserProfileResponse();
    }

    /**
     * Create an instance of {@link GetMeetingServiceResponse }
     */
    public GetMeetingServiceResponse createGetMeetingServiceResponse() {
        return new GetMeetingServiceResponse();
    }

    /**
     * Create an instance of {@link GetSliderListResponse }
     */
    public GetSliderListResponse createGetSliderListResponse() {
        return new GetSliderListResponse();
    }

    /**
     * Create an instance of {@link GetMeetingServiceRequest }
     */
    public GetMeetingServiceRequest createGetMeetingServiceRequest() {
        return new GetMeetingServiceRequest();
    }

    /**
     * Create an instance of {@link GetLocationRequest }
     */
    public GetLocationRequest createGetLocationRequest() {
        return new GetLocationRequest();
    }

    /**
     * Create an instance of {@link ParticipantLayoutType }
     */
    public ParticipantLayoutType createParticipantLayoutType() {
        return new ParticipantLayoutType();
    }

    /**
     * Create an instance of {@link FECCResponse }
     */
    public FECCResponse createFECCResponse() {
        return new FECCResponse();
    }

    /**
     * Create an instance of {@link ConferenceExtendedNotification }
     */
    public ConferenceExtendedNotification createConferenceExtendedNotification() {
        return new ConferenceExtendedNotification();
    }

    /**
     * Create an instance of {@link GetSliderListRequest }
     */
    public GetSliderListRequest createGetSliderListRequest() {
        return new GetSliderListRequest();
    }

    /**
     * Create an instance of {@link CreateUserProfileResponse }
     */
    public CreateUserProfileResponse createCreateUserProfileResponse() {
        return new CreateUserProfileResponse();
    }

    /**
     * Create an instance of {@link AirpairStartNotification }
     */
    public AirpairStartNotification createAirpairStartNotification() {
        return new AirpairStartNotification();
    }

    /**
     * Create an instance of {@link PartMediaChanOperationRequest }
     */
    public PartMediaChanOperationRequest createPartMediaChanOperationRequest() {
        return new PartMediaChanOperationRequest();
    }

    /**
     * Create an instance of {@link AOutType }
     */
    public AOutType createAOutType() {
        return new AOutType();
    }

    /**
     * Create an instance of {@link RegUnregForConfNotificationsResponse }
     */
    public RegUnregForConfNotificationsResponse createRegUnregForConfNotificationsResponse() {
        return new RegUnregForConfNotificationsResponse();
    }

    /**
     * Create an instance of {@link LayoutType }
     */
    public LayoutType createLayoutType() {
        return new LayoutType();
    }

    /**
     * Create an instance of {@link SetLayoutParamsRequest }
     */
    public SetLayoutParamsRequest createSetLayoutParamsRequest() {
        return new SetLayoutParamsRequest();
    }

    /**
     * Create an instance of {@link ParticipantSetInLayoutRequest }
     */
    public ParticipantSetInLayoutRequest createParticipantSetInLayoutRequest() {
        return new ParticipantSetInLayoutRequest();
    }

    /**
     * Create an instance of {@link NewPresenterNotification }
     */
    public NewPresenterNotification createNewPresenterNotification() {
        return new NewPresenterNotification();
    }

    /**
     * Create an instance of {@link MediaControlActiveNotification }
     */
    public MediaControlActiveNotification createMediaControlActiveNotification() {
        return new MediaControlActiveNotification();
    }

    /**
     * Create an instance of {@link VASetInLayoutResponse }
     */
    public VASetInLayoutResponse createVASetInLayoutResponse() {
        return new VASetInLayoutResponse();
    }

    /**
     * Create an instance of {@link ModifyUserRequest }
     */
    public ModifyUserRequest createModifyUserRequest() {
        return new ModifyUserRequest();
    }

    /**
     * Create an instance of {@link StartClientControlResponse }
     */
    public StartClientControlResponse createStartClientControlResponse() {
        return new StartClientControlResponse();
    }

    /**
     * Create an instance of {@link GetOrganizationRequest }
     */
    public GetOrganizationRequest createGetOrganizationRequest() {
        return new GetOrganizationRequest();
    }

    /**
     * Create an instance of {@link DualType }
     */
    public DualType createDualType() {
        return new DualType();
    }

    /**
     * Create an instance of {@link AuthenticateUserRequest }
     */
    public AuthenticateUserRequest createAuthenticateUserRequest() {
        return new AuthenticateUserRequest();
    }

    /**
     * Create an instance of {@link DeleteConferenceNoteResponse }
     */
    public DeleteConferenceNoteResponse createDeleteConferenceNoteResponse() {
        return new DeleteConferenceNoteResponse();
    }

    /**
     * Create an instance of {@link ExpandedMCUsType }
     */
    public ExpandedMCUsType createExpandedMCUsType() {
        return new ExpandedMCUsType();
    }

    /**
     * Create an instance of {@link GetLocationResponse }
     */
    public GetLocationResponse createGetLocationResponse() {
        return new GetLocationResponse();
    }

    /**
     * Create an instance of {@link TelepresenceType.Segment }
     */
    public TelepresenceType.Segment createTelepresenceTypeSegment() {
        // Segment is created without a TelepresenceType instance, so it must remain a static
        // nested class. The outer name is folded into the method name to keep factory names
        // unique.
        return new TelepresenceType.Segment();
    }

    /**
     * Create an instance of {@link LayoutParamsSetNotification }
     */
    public LayoutParamsSetNotification createLayoutParamsSetNotification() {
        return new LayoutParamsSetNotification();
    }

    /**
     * Create an instance of {@link WebConferenceType }
     */
    public WebConferenceType createWebConferenceType() {
        return new WebConferenceType();
    }

    /**
     * Create an instance of {@link RegUnregAuthorizerRequest }
     */
    public RegUnregAuthorizerRequest createRegUnregAuthorizerRequest() {
        return new RegUnregAuthorizerRequest();
    }

    /**
     * Create an instance of {@link NewParticipantNotification }
     */
    public NewParticipantNotification createNewParticipantNotification() {
        return new NewParticipantNotification();
    }

    /**
     * Create an instance of {@link ScheduleConferenceRequest }
     */
    public ScheduleConferenceRequest createScheduleConferenceRequest() {
        return new ScheduleConferenceRequest();
    }

    /**
     * Create an instance of {@link MovePartInLayoutsRequest }
     */
    public MovePartInLayoutsRequest createMovePartInLayoutsRequest() {
        return new MovePartInLayoutsRequest();
    }

    /**
     * Create an instance of {@link KeepAliveRequest }
     */
    public KeepAliveRequest createKeepAliveRequest() {
        return new KeepAliveRequest();
    }

    /**
     * Create an instance of {@link AddConferenceNoteResponse }
     */
    public AddConferenceNoteResponse createAddConferenceNoteResponse() {
        return new AddConferenceNoteResponse();
    }

    /**
     * Create an instance of {@link ParticipantMediaMutedUnmutedNotification }
     */
    public ParticipantMediaMutedUnmutedNotification createParticipantMediaMutedUnmutedNotification() {
        return new ParticipantMediaMutedUnmutedNotification();
    }

    /**
     * Create an instance of {@link GetConferenceListResponse }
     */
    public GetConferenceListResponse createGetConferenceListResponse() {
        return new GetConferenceListResponse();
    }

    /**
     * Create an instance of {@link GetUserRequest }
     */
    public GetUserRequest createGetUserRequest() {
        return new GetUserRequest();
    }

    /**
     * Create an instance of {@link NoteListType }
     */
    public NoteListType createNoteListType() {
        return new NoteListType();
    }

    /**
     * Create an instance of {@link ConfExInfoType }
     */
    public ConfExInfoType createConfExInfoType() {
        return new ConfExInfoType();
    }

    /**
     * Create an instance of {@link OutputParamsType }
     */
    public OutputParamsType createOutputParamsType() {
        return new OutputParamsType();
    }

    /**
     * Create an instance of {@link RaiseHandNotification }
     */
    public RaiseHandNotification createRaiseHandNotification() {
        return new RaiseHandNotification();
    }

    /**
     * Create an instance of {@link VideoPropertiesType }
     */
    public VideoPropertiesType createVideoPropertiesType() {
        return new VideoPropertiesType();
    }

    /**
     * Create an instance of {@link SendMessageResponse }
     */
    public SendMessageResponse createSendMessageResponse() {
        return new SendMessageResponse();
    }

    /**
     * Create an instance of {@link SetInLayoutParamsType }
     */
    public SetInLayoutParamsType createSetInLayoutParamsType() {
        return new SetInLayoutParamsType();
    }

    /**
     * Create an instance of {@link GetVirtualRoomPeakNumberResponse }
     */
    public GetVirtualRoomPeakNumberResponse createGetVirtualRoomPeakNumberResponse() {
        return new GetVirtualRoomPeakNumberResponse();
    }

    /**
     * Create an instance of {@link ReinviteAllParticipantsResponse }
     */
    public ReinviteAllParticipantsResponse createReinviteAllParticipantsResponse() {
        return new ReinviteAllParticipantsResponse();
    }

    /**
     * Create an instance of {@link GatekeeperType }
     */
    public GatekeeperType createGatekeeperType() {
        return new GatekeeperType();
    }

    /**
     * Create an instance of {@link SendMessageRequest }
     */
    public SendMessageRequest createSendMessageRequest() {
        return new SendMessageRequest();
    }

    /**
     * Create an instance of {@link MixersInfoListType }
     */
    public MixersInfoListType createMixersInfoListType() {
        return new MixersInfoListType();
    }

    /**
     * Create an instance of {@link AvailableGeometriesListType }
     */
    public AvailableGeometriesListType createAvailableGeometriesListType() {
        return new AvailableGeometriesListType();
    }

    /**
     * Create an instance of {@link TerminateConferenceRequest }
     */
    public TerminateConferenceRequest createTerminateConferenceRequest() {
        return new TerminateConferenceRequest();
    }

    /**
     * Create an instance of {@link ConferenceBeingModeratedNotification }
     */
    public ConferenceBeingModeratedNotification createConferenceBeingModeratedNotification() {
        return new ConferenceBeingModeratedNotification();
    }

    /**
     * Create an instance of {@link ConferenceTerminatedNotification }
     */
    public ConferenceTerminatedNotification createConferenceTerminatedNotification() {
        return new ConferenceTerminatedNotification();
    }

    /**
     * Create an instance of {@link VASetInLayoutRequest }
     */
    public VASetInLayoutRequest createVASetInLayoutRequest() {
        return new VASetInLayoutRequest();
    }

    /**
     * Create an instance of {@link GetConferenceInfoResponse }
     */
    public GetConferenceInfoResponse createGetConferenceInfoResponse() {
        return new GetConferenceInfoResponse();
    }

    /**
     * Create an instance of {@link DestinationType }
     */
    public DestinationType createDestinationType() {
        return new DestinationType();
    }

    /**
     * Create an instance of {@link VideoSubFrameType }
     */
    public VideoSubFrameType createVideoSubFrameType() {
        return new VideoSubFrameType();
    }

    /**
     * Create an instance of {@link CancelConferenceRequest }
     */
    public CancelConferenceRequest createCancelConferenceRequest() {
        return new CancelConferenceRequest();
    }

    /**
     * Create an instance of {@link ModifyUserPasswordResponse }
     */
    public ModifyUserPasswordResponse createModifyUserPasswordResponse() {
        return new ModifyUserPasswordResponse();
    }

    /**
     * Create an instance of {@link DeletePartRequest }
     */
    public DeletePartRequest createDeletePartRequest() {
        return new DeletePartRequest();
    }

    /**
     * Create an instance of {@link GetAirpairXTListRequest }
     */
    public GetAirpairXTListRequest createGetAirpairXTListRequest() {
        return new GetAirpairXTListRequest();
    }

    /**
     * Create an instance of {@link CreateUserProfileRequest }
     */
    public CreateUserProfileRequest createCreateUserProfileRequest() {
        return new CreateUserProfileRequest();
    }

    /**
     * Create an instance of {@link GetConferenceResponse }
     */
    public GetConferenceResponse createGetConferenceResponse() {
        return new GetConferenceResponse();
    }

    /**
     * Create an instance of {@link UpdateConferenceNoteRequest }
     */
    public UpdateConferenceNoteRequest createUpdateConferenceNoteRequest() {
        return new UpdateConferenceNoteRequest();
    }

    /**
     * Create an instance of {@link AlternativeLoginIDType }
     */
    public AlternativeLoginIDType createAlternativeLoginIDType() {
        return new AlternativeLoginIDType();
    }

    /**
     * Create an instance of {@link ReinviteParticipantRequest }
     */
    public ReinviteParticipantRequest createReinviteParticipantRequest() {
        return new ReinviteParticipantRequest();
    }

    /**
     * Create an instance of {@link InvitePartResponseType }
     */
    public InvitePartResponseType createInvitePartResponseType() {
        return new InvitePartResponseType();
    }

    /**
     * Create an instance of {@link ParticipantDeletedNotification }
     */
    public ParticipantDeletedNotification createParticipantDeletedNotification() {
        return new ParticipantDeletedNotification();
    }

    /**
     * Create an instance of {@link AirpairMCUBasicResponseType }
     */
    public AirpairMCUBasicResponseType createAirpairMCUBasicResponseType() {
        return new AirpairMCUBasicResponseType();
    }

    /**
     * Create an instance of {@link DeleteUserProfileResponse }
     */
    public DeleteUserProfileResponse createDeleteUserProfileResponse() {
        return new DeleteUserProfileResponse();
    }

    /**
     * Create an instance of {@link GetMeetingsRequest }
     */
    public GetMeetingsRequest createGetMeetingsRequest() {
        return new GetMeetingsRequest();
    }

    /**
     * Create an instance of {@link SetChosenXTRequest }
     */
    public SetChosenXTRequest createSetChosenXTRequest() {
        return new SetChosenXTRequest();
    }

    /**
     * Create an instance of {@link DeleteUserProfileRequest }
     */
    public DeleteUserProfileRequest createDeleteUserProfileRequest() {
        return new DeleteUserProfileRequest();
    }

    /**
     * Create an instance of {@link GetTerminalResponse }
     */
    public GetTerminalResponse createGetTerminalResponse() {
        return new GetTerminalResponse();
    }

    /**
     * Create an instance of {@link ShowFrameTitleOnOffRequest }
     */
    public ShowFrameTitleOnOffRequest createShowFrameTitleOnOffRequest() {
        return new ShowFrameTitleOnOffRequest();
    }

    /**
     * Create an instance of {@link ModifyOrganizationResponse }
     */
    public ModifyOrganizationResponse createModifyOrganizationResponse() {
        return new ModifyOrganizationResponse();
    }

    /**
     * Create an instance of {@link AirpairMCUBasicRequestType }
     */
    public AirpairMCUBasicRequestType createAirpairMCUBasicRequestType() {
        return new AirpairMCUBasicRequestType();
    }

    /**
     * Create an instance of {@link ModifyUserProfileRequest }
     */
    public ModifyUserProfileRequest createModifyUserProfileRequest() {
        return new ModifyUserProfileRequest();
    }

    /**
     * Create an instance of {@link DispInLOutsType }
     */
    public DispInLOutsType createDispInLOutsType() {
        return new DispInLOutsType();
    }

    /**
     * Create an instance of {@link NormalizedCoordinatesType }
     */
    public NormalizedCoordinatesType createNormalizedCoordinatesType() {
        return new NormalizedCoordinatesType();
    }

    /**
     * Create an instance of {@link GetAirpairIdRequest }
     */
    public GetAirpairIdRequest createGetAirpairIdRequest() {
        return new GetAirpairIdRequest();
    }

    /**
     * Create an instance of {@link MCUResponseType }
     */
    public MCUResponseType createMCUResponseType() {
        return new MCUResponseType();
    }

    /**
     * Create an instance of {@link ModeratorLowerHandResponse }
     */
    public ModeratorLowerHandResponse createModeratorLowerHandResponse() {
        return new ModeratorLowerHandResponse();
    }

    /**
     * Create an instance of {@link ModifyVirtualRoomRequest }
     */
    public ModifyVirtualRoomRequest createModifyVirtualRoomRequest() {
        return new ModifyVirtualRoomRequest();
    }

    /**
     * Create an instance of {@link VirtualRoomInVRUpdatedNotificationType }
     */
    public VirtualRoomInVRUpdatedNotificationType createVirtualRoomInVRUpdatedNotificationType() {
        return new VirtualRoomInVRUpdatedNotificationType();
    }

    /**
     * Create an instance of {@link CreateOrganizationRequest }
     */
    public CreateOrganizationRequest createCreateOrganizationRequest() {
        return new CreateOrganizationRequest();
    }

    /**
     * Create an instance of {@link RaiseHandResponse }
     */
    public RaiseHandResponse createRaiseHandResponse() {
        return new RaiseHandResponse();
    }

    /**
     * Create an instance of {@link GetTimeZoneRequestType }
     */
    public GetTimeZoneRequestType createGetTimeZoneRequestType() {
        return new GetTimeZoneRequestType();
    }

    /**
     * Create an instance of {@link SetDynamicLayoutRequest }
     */
    public SetDynamicLayoutRequest createSetDynamicLayoutRequest() {
        return new SetDynamicLayoutRequest();
    }

    /**
     * Create an instance of {@link ModifyConferenceResponse }
     */
    public ModifyConferenceResponse createModifyConferenceResponse() {
        return new ModifyConferenceResponse();
    }

    /**
     * Create an instance of {@link UserType }
     */
    public UserType createUserType() {
        return new UserType();
    }

    /**
     * Create an instance of {@link PartMediaChanOperationResponse }
     */
    public PartMediaChanOperationResponse createPartMediaChanOperationResponse() {
        return new PartMediaChanOperationResponse();
    }

    /**
     * Create an instance of {@link ShowFrameTitleOnOffResponse }
     */
    public ShowFrameTitleOnOffResponse createShowFrameTitleOnOffResponse() {
        return new ShowFrameTitleOnOffResponse();
    }

    /**
     * Create an instance of {@link FreezeConferenceResponse }
     */
    public FreezeConferenceResponse createFreezeConferenceResponse() {
        return new FreezeConferenceResponse();
    }

    /**
     * Create an instance of {@link MCUXMLAPI }
     */
    public MCUXMLAPI createMCUXMLAPI() {
        return new MCUXMLAPI();
    }

    /**
     * Create an instance of {@link DeleteVirtualRoomResponse }
     */
    public DeleteVirtualRoomResponse createDeleteVirtualRoomResponse() {
        return new DeleteVirtualRoomResponse();
    }

    /**
     * Create an instance of {@link McuType }
     */
    public McuType createMcuType() {
        return new McuType();
    }

    /**
     * Create an instance of {@link TransferParticipantRequest }
     */
    public TransferParticipantRequest createTransferParticipantRequest() {
        return new TransferParticipantRequest();
    }

    /**
     * Create an instance of {@link VideoOutputType }
     */
    public VideoOutputType createVideoOutputType() {
        return new VideoOutputType();
    }

    /**
     * Create an instance of {@link GetGatekeeperResponse }
     */
    public GetGatekeeperResponse createGetGatekeeperResponse() {
        return new GetGatekeeperResponse();
    }

    /**
     * Create an instance of {@link SendImciResponse }
     */
    public SendImciResponse createSendImciResponse() {
        return new SendImciResponse();
    }

    /**
     * Create an instance of {@link LayoutRequestType }
     */
    public LayoutRequestType createLayoutRequestType() {
        return new LayoutRequestType();
    }

    /**
     * Create an instance of {@link OrganizationType }
     */
    public OrganizationType createOrganizationType() {
        return new OrganizationType();
    }

    /**
     * Create an instance of {@link AddConferenceNoteRequest }
     */
    public AddConferenceNoteRequest createAddConferenceNoteRequest() {
        return new AddConferenceNoteRequest();
    }

    /**
     * Create an instance of {@link BOSInfoType }
     */
    public BOSInfoType createBOSInfoType() {
        return new BOSInfoType();
    }

    /**
     * Create an instance of {@link StopAirpairResponse }
     */
    public StopAirpairResponse createStopAirpairResponse() {
        return new StopAirpairResponse();
    }

    /**
     * Create an instance of {@link GetTerminalRequest }
     */
    public GetTerminalRequest createGetTerminalRequest() {
        return new GetTerminalRequest();
    }

    /**
     * Create an instance of {@link UserProfileType }
     */
    public UserProfileType createUserProfileType() {
        return new UserProfileType();
    }

    /**
     * Create an instance of {@link DestinationListType }
     */
    public DestinationListType createDestinationListType() {
        return new DestinationListType();
    }

    /**
     * Create an instance of {@link AuthenticateUserResponse }
     */
    public AuthenticateUserResponse createAuthenticateUserResponse() {
        return new AuthenticateUserResponse();
    }

    /**
     * Create an instance of {@link FECCRequest }
     */
    public FECCRequest createFECCRequest() {
        return new FECCRequest();
    }

    /**
     * Create an instance of {@link PromoteBackupServerResponse }
     */
    public PromoteBackupServerResponse createPromoteBackupServerResponse() {
        return new PromoteBackupServerResponse();
    }

    /**
     * Create an instance of {@link AirpairMCUBasicNotificationType }
     */
    public AirpairMCUBasicNotificationType createAirpairMCUBasicNotificationType() {
        return new AirpairMCUBasicNotificationType();
    }

    /**
     * Create an instance of {@link AirpairBasicRequestType }
     */
    public AirpairBasicRequestType createAirpairBasicRequestType() {
        return new AirpairBasicRequestType();
    }

    /**
     * Create an instance of {@link ConferenceType.RecurrenceEnd }
     */
    public ConferenceType.RecurrenceEnd createConferenceTypeRecurrenceEnd() {
        // RecurrenceEnd is created without a ConferenceType instance, so it must remain a static
        // nested class. The outer name is folded into the method name to keep factory names
        // unique.
        return new ConferenceType.RecurrenceEnd();
    }

    /**
     * Create an instance of {@link ResponseType }
     */
    public ResponseType createResponseType() {
        return new ResponseType();
    }

    /**
     * Create an instance of {@link XtListType }
     */
    public XtListType createXtListType() {
        return new XtListType();
    }

    /**
     * Create an instance of {@link ParticipantSetInLayoutResponse }
     */
    public ParticipantSetInLayoutResponse createParticipantSetInLayoutResponse() {
        return new ParticipantSetInLayoutResponse();
    }

    /**
     * Create an instance of {@link MeetingServiceType }
     */
    public MeetingServiceType createMeetingServiceType() {
        return new MeetingServiceType();
    }

    /**
     * Create an instance of {@link GetConferenceRequest }
     */
    public GetConferenceRequest createGetConferenceRequest() {
        return new GetConferenceRequest();
    }

    /**
     * Create an instance of {@link TerminalType }
     */
    public TerminalType createTerminalType() {
        return new TerminalType();
    }

    /**
     * Create an instance of {@link ModifyConferenceRequest }
     */
    public ModifyConferenceRequest createModifyConferenceRequest() {
        return new ModifyConferenceRequest();
    }

    /**
     * Create an instance of {@link TerminalLayoutType }
     */
    public TerminalLayoutType createTerminalLayoutType() {
        return new TerminalLayoutType();
    }

    /**
     * Create an instance of {@link GetConferenceListRequest }
     */
    public GetConferenceListRequest createGetConferenceListRequest() {
        return new GetConferenceListRequest();
    }

    /**
     * Create an instance of {@link ConferenceAvailabilityType }
     */
    public ConferenceAvailabilityType createConferenceAvailabilityType() {
        return new ConferenceAvailabilityType();
    }

    /**
     * Create an instance of {@link VideoOutputListType }
     */
    public VideoOutputListType createVideoOutputListType() {
        return new VideoOutputListType();
    }

    /**
     * Create an instance of {@link VideoGeometryType }
     */
    public VideoGeometryType createVideoGeometryType() {
        return new VideoGeometryType();
    }

    /**
     * Create an instance of {@link ReinviteAllParticipantsRequest }
     */
    public ReinviteAllParticipantsRequest createReinviteAllParticipantsRequest() {
        return new ReinviteAllParticipantsRequest();
    }

    /**
     * Create an instance of {@link DeleteTerminalRequest }
     */
    public DeleteTerminalRequest createDeleteTerminalRequest() {
        return new DeleteTerminalRequest();
    }

    /**
     * Create an instance of {@link ParticipantSetOutLayoutRequest }
     */
    public ParticipantSetOutLayoutRequest createParticipantSetOutLayoutRequest() {
        return new ParticipantSetOutLayoutRequest();
    }

    /**
     * Create an instance of {@link AbstractConferenceType }
     */
    public AbstractConferenceType createAbstractConferenceType() {
        // AbstractConferenceType is instantiated directly here, so it is a concrete class with an
        // accessible no-argument constructor. Declaring it abstract would stop this line from
        // compiling.
        return new AbstractConferenceType();
    }

    /**
     * Create an instance of {@link ModifyMeetingPolicyResponseType }
     */
    public ModifyMeetingPolicyResponseType createModifyMeetingPolicyResponseType() {
        return new ModifyMeetingPolicyResponseType();
    }

    /**
     * Create an instance of {@link CreateVirtualRoomRequest }
     */
    public CreateVirtualRoomRequest createCreateVirtualRoomRequest() {
        return new CreateVirtualRoomRequest();
    }

    /**
     * Create an instance of {@link RequestType }
     */
    public RequestType createRequestType() {
        return new RequestType();
    }

    /**
     * Create an instance of {@link AudioType }
     */
    public AudioType createAudioType() {
        return new AudioType();
    }

    /**
     * Create an instance of {@link MuteUnmuteAllAudioResponse }
     */
    public MuteUnmuteAllAudioResponse createMuteUnmuteAllAudioResponse() {
        return new MuteUnmuteAllAudioResponse();
    }

    /**
     * Create an instance of {@link OutLayoutPartListType }
     */
    public OutLayoutPartListType createOutLayoutPartListType() {
        return new OutLayoutPartListType();
    }

    /**
     * Create an instance of {@link GetConferenceNoteListRequest }
     */
    public GetConferenceNoteListRequest createGetConferenceNoteListRequest() {
        return new GetConferenceNoteListRequest();
    }

    /**
     * Create an instance of {@link InvitePartListResponseType }
     */
    public InvitePartListResponseType createInvitePartListResponseType() {
        return new InvitePartListResponseType();
    }

    /**
     * Create an instance of {@link SetWaitingRoomStateRequest }
     */
    public SetWaitingRoomStateRequest createSetWaitingRoomStateRequest() {
        return new SetWaitingRoomStateRequest();
    }

    /**
     * Create an instance of {@link ScheduledTerminalType }
     */
    public ScheduledTerminalType createScheduledTerminalType() {
        return new ScheduledTerminalType();
    }

    /**
     * Create an instance of {@link ParticipantSetOutLayoutResponse }
     */
    public ParticipantSetOutLayoutResponse createParticipantSetOutLayoutResponse() {
        return new ParticipantSetOutLayoutResponse();
    }

    /**
     * Create an instance of {@link ExtendConferenceRequest }
     */
    public ExtendConferenceRequest createExtendConferenceRequest() {
        return new ExtendConferenceRequest();
    }

    /**
     * Create an instance of {@link GetConferenceInfoRequest }
     */
    public GetConferenceInfoRequest createGetConferenceInfoRequest() {
        return new GetConferenceInfoRequest();
    }

    /**
     * Create an instance of {@link DeleteVirtualRoomRequest }
     */
    public DeleteVirtualRoomRequest createDeleteVirtualRoomRequest() {
        return new DeleteVirtualRoomRequest();
    }

    /**
     * Create an instance of {@link ReplacesType }
     */
    public ReplacesType createReplacesType() {
        return new ReplacesType();
    }

    /**
     * Create an instance of {@link ReinviteParticipantResponse }
     */
    public ReinviteParticipantResponse createReinviteParticipantResponse() {
        return new ReinviteParticipantResponse();
    }

    /**
     * Create an instance of {@link CheckConferenceAvailabilityRequest }
     */
    public CheckConferenceAvailabilityRequest createCheckConferenceAvailabilityRequest() {
        return new CheckConferenceAvailabilityRequest();
    }

    /**
     * Create an instance of {@link GetMeetingsResponse }
     */
    public GetMeetingsResponse createGetMeetingsResponse() {
        return new GetMeetingsResponse();
    }

    /**
     * Create an instance of {@link GetConferenceAudioInfoResponse }
     */
    public GetConferenceAudioInfoResponse createGetConferenceAudioInfoResponse() {
        return new GetConferenceAudioInfoResponse();
    }

    /**
     * Create an instance of {@link SliderType }
     */
    public SliderType createSliderType() {
        return new SliderType();
    }

    /**
     * Create an instance of {@link VideoType }
     */
    public VideoType createVideoType() {
        return new VideoType();
    }

    /**
     * Create an instance of {@link GetAirpairXTListResponse }
     */
    public GetAirpairXTListResponse createGetAirpairXTListResponse() {
        return new GetAirpairXTListResponse();
    }

    /**
     * Create an instance of {@link TOLStateChangedNotification }
     */
    public TOLStateChangedNotification createTOLStateChangedNotification() {
        return new TOLStateChangedNotification();
    }

    /**
     * Create an instance of {@link ModeratorLowerHandRequest }
     */
    public ModeratorLowerHandRequest createModeratorLowerHandRequest() {
        return new ModeratorLowerHandRequest();
    }

    /**
     * Create an instance of {@link InvitePartType }
     */
    public InvitePartType createInvitePartType() {
        return new InvitePartType();
    }

    /**
     * Create an instance of {@link ModifyVirtualRoomResponse }
     */
    public ModifyVirtualRoomResponse createModifyVirtualRoomResponse() {
        return new ModifyVirtualRoomResponse();
    }

    /**
     * Create an instance of {@link GetConferenceVideoInfoResponse }
     */
    public GetConferenceVideoInfoResponse createGetConferenceVideoInfoResponse() {
        return new GetConferenceVideoInfoResponse();
    }

    /**
     * Create an instance of {@link AudioInfoType }
     */
    public AudioInfoType createAudioInfoType() {
        return new AudioInfoType();
    }

    /**
     * Create an instance of {@link TelepresenceType }
     */
    public TelepresenceType createTelepresenceType() {
        return new TelepresenceType();
    }

    /**
     * Create an instance of {@link VideoGeometryParamsType }
     */
    public VideoGeometryParamsType createVideoGeometryParamsType() {
        return new VideoGeometryParamsType();
    }

    /**
     * Create an instance of {@link SetOutLayoutParamsType }
     */
    public SetOutLayoutParamsType createSetOutLayoutParamsType() {
        return new SetOutLayoutParamsType();
    }

    /**
     * Create an instance of {@link DeletePartResponse }
     */
    public DeletePartResponse createDeletePartResponse() {
        return new DeletePartResponse();
    }

    /**
     * Create an instance of {@link GetResourceAvailabilityRequestType }
     */
    public GetResourceAvailabilityRequestType createGetResourceAvailabilityRequestType() {
        return new GetResourceAvailabilityRequestType();
    }

    /**
     * Create an instance of {@link DeleteConferenceNoteRequest }
     */
    public DeleteConferenceNoteRequest createDeleteConferenceNoteRequest() {
        return new DeleteConferenceNoteRequest();
    }

    /**
     * Create an instance of {@link InvitePartListType }
     */
    public InvitePartListType createInvitePartListType() {
        return new InvitePartListType();
    }

    /**
     * Create an instance of {@link TerminalInAddressBookItemType }
     */
    public TerminalInAddressBookItemType createTerminalInAddressBookItemType() {
        return new TerminalInAddressBookItemType();
    }

    /**
     * Create an instance of {@link PresentationType }
     */
    public PresentationType createPresentationType() {
        return new PresentationType();
    }

    /**
     * Create an instance of {@link VideoInfoType }
     */
    public VideoInfoType createVideoInfoType() {
        return new VideoInfoType();
    }

    /**
     * Create an instance of {@link AirpairGetChosenStatusRequest }
     */
    public AirpairGetChosenStatusRequest createAirpairGetChosenStatusRequest() {
        return new AirpairGetChosenStatusRequest();
    }

    /**
     * Create an instance of {@link GetVirtualRoomRequest }
     */
    public GetVirtualRoomRequest createGetVirtualRoomRequest() {
        return new GetVirtualRoomRequest();
    }

    /**
     * Create an instance of {@link ReservedPortsType }
     */
    public ReservedPortsType createReservedPortsType() {
        return new ReservedPortsType();
    }

    /**
     * Create an instance of {@link VPosType }
     */
    public VPosType createVPosType() {
        return new VPosType();
    }

    /**
     * Create an instance of {@link CreateVirtualRoomResponse }
     */
    public CreateVirtualRoomResponse createCreateVirtualRoomResponse() {
        return new CreateVirtualRoomResponse();
    }

    /**
     * Create an instance of {@link SetLayoutAutoswitchResponse }
     */
    public SetLayoutAutoswitchResponse createSetLayoutAutoswitchResponse() {
        return new SetLayoutAutoswitchResponse();
    }

    /**
     * Create an instance of {@link ModifyTerminalResponse }
     */
    public ModifyTerminalResponse createModifyTerminalResponse() {
        return new ModifyTerminalResponse();
    }

    /**
     * Create an instance of {@link CreateTerminalRequest }
     */
    public CreateTerminalRequest createCreateTerminalRequest() {
        return new CreateTerminalRequest();
    }

    /**
     * Create an instance of {@link AssociatedTerminalType }
     */
    public AssociatedTerminalType createAssociatedTerminalType() {
        return new AssociatedTerminalType();
    }

    /**
     * Create an instance of {@link MeetingMediaPropertyType }
     */
    public MeetingMediaPropertyType createMeetingMediaPropertyType() {
        return new MeetingMediaPropertyType();
    }

    /**
     * Create an instance of {@link GetUserProfileRequest }
     */
    public GetUserProfileRequest createGetUserProfileRequest() {
        return new GetUserProfileRequest();
    }

    /**
     * Create an instance of {@link MCUExternalComControlProtocolType }
     */
    public MCUExternalComControlProtocolType createMCUExternalComControlProtocolType() {
        return new MCUExternalComControlProtocolType();
    }

    /**
     * Create an instance of {@link AirpairGetChosenStatusResponse }
     */
    public AirpairGetChosenStatusResponse createAirpairGetChosenStatusResponse() {
        return new AirpairGetChosenStatusResponse();
    }

    /**
     * Create an instance of {@link MCUNotificationType }
     */
    public MCUNotificationType createMCUNotificationType() {
        return new MCUNotificationType();
    }

    /**
     * Create an instance of {@link ChangeMeetingBandwidthRequest }
     */
    public ChangeMeetingBandwidthRequest createChangeMeetingBandwidthRequest() {
        return new ChangeMeetingBandwidthRequest();
    }

    /**
     * Create an instance of {@link DeleteOrganizationRequest }
     */
    public DeleteOrganizationRequest createDeleteOrganizationRequest() {
        return new DeleteOrganizationRequest();
    }

    /**
     * Create an instance of {@link WaitingRoomStateChangedNotification }
     */
    public WaitingRoomStateChangedNotification createWaitingRoomStateChangedNotification() {
        return new WaitingRoomStateChangedNotification();
    }

    /**
     * Create an instance of {@link BOSInfoListType }
     */
    public BOSInfoListType createBOSInfoListType() {
        return new BOSInfoListType();
    }

    /**
     * Create an instance of {@link GetConferenceVideoInfoRequest }
     */
    public GetConferenceVideoInfoRequest createGetConferenceVideoInfoRequest() {
        return new GetConferenceVideoInfoRequest();
    }

    /**
     * Create an instance of {@link ConcurrentCallsLimitType }
     */
    public ConcurrentCallsLimitType createConcurrentCallsLimitType() {
        return new ConcurrentCallsLimitType();
    }

    /**
     * Create an instance of {@link ExpandMCUListType }
     */
    public ExpandMCUListType createExpandMCUListType() {
        return new ExpandMCUListType();
    }

    /**
     * Create an instance of {@link ModifyOrganizationRequest }
     */
    public ModifyOrganizationRequest createModifyOrganizationRequest() {
        return new ModifyOrganizationRequest();
    }

    /**
     * Create an instance of {@link MCURequestType }
     */
    public MCURequestType createMCURequestType() {
        return new MCURequestType();
    }

    /**
     * Create an instance of {@link CreateTerminalResponse }
     */
    public CreateTerminalResponse createCreateTerminalResponse() {
        return new CreateTerminalResponse();
    }

    /**
     * Create an instance of {@link SetInLayoutListType }
     */
    public SetInLayoutListType createSetInLayoutListType() {
        return new SetInLayoutListType();
    }

    /**
     * Create an instance of {@link AirpairBasicNotificationType }
     */
    public AirpairBasicNotificationType createAirpairBasicNotificationType() {
        return new AirpairBasicNotificationType();
    }

    /**
     * Create an instance of {@link GetUserResponse }
     */
    public GetUserResponse createGetUserResponse() {
        return new GetUserResponse();
    }

    /**
     * Create an instance of {@link FreezeConferenceRequest }
     */
    public FreezeConferenceRequest createFreezeConferenceRequest() {
        return new FreezeConferenceRequest();
    }

    /**
     * Create an instance of {@link GenerateAirpairGetInfoResponse }
     */
    public GenerateAirpairGetInfoResponse createGenerateAirpairGetInfoResponse() {
        return new GenerateAirpairGetInfoResponse();
    }

    /**
     * Create an instance of {@link StopAirpairRequest }
     */
    public StopAirpairRequest createStopAirpairRequest() {
        return new StopAirpairRequest();
    }

    /**
     * Create an instance of {@link AirpairSetInfoResponse }
     */
    public AirpairSetInfoResponse createAirpairSetInfoResponse() {
        return new AirpairSetInfoResponse();
    }

    /**
     * Create an instance of {@link LocationType }
     */
    public LocationType createLocationType() {
        return new LocationType();
    }

    /**
     * Create an instance of {@link SetPartToBOSResponse }
     */
    public SetPartToBOSResponse createSetPartToBOSResponse() {
        return new SetPartToBOSResponse();
    }

    /**
     * Create an instance of {@link JoinConferenceRequset }
     */
    public JoinConferenceRequset createJoinConferenceRequset() {
        // The method name mirrors the class name JoinConferenceRequset letter for letter. Renaming
        // the class means changing this method and its return type together.
        return new JoinConferenceRequset();
    }

    /**
     * Create an instance of {@link AirpairStartRequest }
     */
    public AirpairStartRequest createAirpairStartRequest() {
        return new AirpairStartRequest();
    }

    /**
     * Create an instance of {@link AIRPAIRXMLAPI }
     */
    public AIRPAIRXMLAPI createAIRPAIRXMLAPI() {
        return new AIRPAIRXMLAPI();
    }

    /**
     * Create an instance of {@link GetVirtualRoomPeakNumberRequest }
     */
    public GetVirtualRoomPeakNumberRequest createGetVirtualRoomPeakNumberRequest() {
        return new GetVirtualRoomPeakNumberRequest();
    }

    /**
     * Create an instance of {@link VideoGeometryParams2Type }
     */
    public VideoGeometryParams2Type createVideoGeometryParams2Type() {
        return new VideoGeometryParams2Type();
    }

    /**
     * Create an instance of {@link ForgotUserPasswordResponse }
     */
    public ForgotUserPasswordResponse createForgotUserPasswordResponse() {
        return new ForgotUserPasswordResponse();
    }

    /**
     * Create an instance of {@link VideoSubFramesListType }
     */
    public VideoSubFramesListType createVideoSubFramesListType() {
        return new VideoSubFramesListType();
    }

    /**
     * Create an instance of {@link McuListType }
     */
    public McuListType createMcuListType() {
        return new McuListType();
    }

    /**
     * Create an instance of {@link InviteParticipantRequest }
     */
    public InviteParticipantRequest createInviteParticipantRequest() {
        return new InviteParticipantRequest();
    }

    /**
     * Create an instance of {@link SendImciRequest }
     */
    public SendImciRequest createSendImciRequest() {
        return new SendImciRequest();
    }

    /**
     * Create an instance of {@link RecurrenceDailyType }
     */
    public RecurrenceDailyType createRecurrenceDailyType() {
        return new RecurrenceDailyType();
    }

    /**
     * Create an instance of {@link RecordingStartedNotification }
     */
    public RecordingStartedNotification createRecordingStartedNotification() {
        return new RecordingStartedNotification();
    }

    /**
     * Create an instance of {@link H323Type }
     */
    public H323Type createH323Type() {
        return new H323Type();
    }

    /**
     * Create an instance of {@link ModifyUserPolicyResponseType }
     */
    public ModifyUserPolicyResponseType createModifyUserPolicyResponseType() {
        return new ModifyUserPolicyResponseType();
    }

    /**
     * Create an instance of {@link XtType }
     */
    public XtType createXtType() {
        return new XtType();
    }

    /**
     * Create an instance of {@link RegUnregForAllNotificationsRequest }
     */
    public RegUnregForAllNotificationsRequest createRegUnregForAllNotificationsRequest() {
        return new RegUnregForAllNotificationsRequest();
    }

    /**
     * Create an instance of {@link GetServerInfoRequest }
     */
    public GetServerInfoRequest createGetServerInfoRequest() {
        return new GetServerInfoRequest();
    }

    /**
     * Create an instance of {@link FailedCallNotification }
     */
    public FailedCallNotification createFailedCallNotification() {
        return new FailedCallNotification();
    }

    /**
     * Create an instance of {@link ModifyUserProfileResponse }
     */
    public ModifyUserProfileResponse createModifyUserProfileResponse() {
        return new ModifyUserProfileResponse();
    }

    /**
     * Create an instance of {@link DeleteTerminalResponse }
     */
    public DeleteTerminalResponse createDeleteTerminalResponse() {
        return new DeleteTerminalResponse();
    }

    /**
     * Create an instance of {@link RecurrenceMonthlyType }
     */
    public RecurrenceMonthlyType createRecurrenceMonthlyType() {
        return new RecurrenceMonthlyType();
    }

    /**
     * Create an instance of {@link SourceListType }
     */
    public SourceListType createSourceListType() {
        return new SourceListType();
    }

    /**
     * Create an instance of {@link ForgotUserPasswordRequest }
     */
    public ForgotUserPasswordRequest createForgotUserPasswordRequest() {
        return new ForgotUserPasswordRequest();
    }

    /**
     * Create an instance of {@link VideoGeometry2Type }
     */
    public VideoGeometry2Type createVideoGeometry2Type() {
        return new VideoGeometry2Type();
    }

    /**
     * Create an instance of {@link AirpairGetInfoResponse }
     */
    public AirpairGetInfoResponse createAirpairGetInfoResponse() {
        return new AirpairGetInfoResponse();
    }

    /**
     * Create an instance of {@link ConferenceFreezeUnfreezeNotification }
     */
    public ConferenceFreezeUnfreezeNotification createConferenceFreezeUnfreezeNotification() {
        return new ConferenceFreezeUnfreezeNotification();
    }

    /**
     * Create an instance of {@link RecordingStartFailedNotification }
     */
    public RecordingStartFailedNotification createRecordingStartFailedNotification() {
        return new RecordingStartFailedNotification();
    }

    /**
     * Create an instance of {@link ScheduleReportType }
     */
    public ScheduleReportType createScheduleReportType() {
        return new ScheduleReportType();
    }

    /**
     * Create an instance of {@link ConferenceCreatedNotification }
     */
    public ConferenceCreatedNotification createConferenceCreatedNotification() {
        return new ConferenceCreatedNotification();
    }

    /**
     * Create an instance of {@link ScheduleConferenceResponse }
     */
    public ScheduleConferenceResponse createScheduleConferenceResponse() {
        return new ScheduleConferenceResponse();
    }

    /**
     * Create an instance of {@link RaiseHandRequest }
     */
    public RaiseHandRequest createRaiseHandRequest() {
        return new RaiseHandRequest();
    }

    /**
     * Create an instance of {@link StartClientControlRequest }
     */
    public StartClientControlRequest createStartClientControlRequest() {
        return new StartClientControlRequest();
    }

    /**
     * Create an instance of {@link TerminateConferenceResponse }
     */
    public TerminateConferenceResponse createTerminateConferenceResponse() {
        return new TerminateConferenceResponse();
    }

    /**
     * Create an instance of {@link CheckConferenceAvailabilityResponse }
     */
    public CheckConferenceAvailabilityResponse createCheckConferenceAvailabilityResponse() {
        return new CheckConferenceAvailabilityResponse();
    }

    /**
     * Create an instance of {@link GatewayType }
     */
    public GatewayType createGatewayType() {
        return new GatewayType();
    }

    /**
     * Create an instance of {@link VOutType }
     */
    public VOutType createVOutType() {
        return new VOutType();
    }

    /**
     * Create an instance of {@link TransferParticipantResponse }
     */
    public TransferParticipantResponse createTransferParticipantResponse() {
        return new TransferParticipantResponse();
    }

    /**
     * Create an instance of {@link ChangeMeetingBandwidthResponse }
     */
    public ChangeMeetingBandwidthResponse createChangeMeetingBandwidthResponse() {
        return new ChangeMeetingBandwidthResponse();
    }

    /**
     * Create an instance of {@link GetParticipantListRequest }
     */
    public GetParticipantListRequest createGetParticipantListRequest() {
        return new GetParticipantListRequest();
    }

    /**
     * Create an instance of {@link NetLocationType }
     */
    public NetLocationType createNetLocationType() {
        return new NetLocationType();
    }

    /**
     * Create an instance of {@link GetConferenceAudioInfoRequest }
     */
    public GetConferenceAudioInfoRequest createGetConferenceAudioInfoRequest() {
        return new GetConferenceAudioInfoRequest();
    }

    /**
     * Create an instance of {@link UpdateConferenceNoteResponse }
     */
    public UpdateConferenceNoteResponse createUpdateConferenceNoteResponse() {
        return new UpdateConferenceNoteResponse();
    }

    /**
     * Create an instance of {@link RecurrenceWeeklyType }
     */
    public RecurrenceWeeklyType createRecurrenceWeeklyType() {
        return new RecurrenceWeeklyType();
    }

    /**
     * Create an instance of {@link AttendeeType }
     */
    public AttendeeType createAttendeeType() {
        return new AttendeeType();
    }

    /**
     * Create an instance of {@link DropParticipantResponse }
     */
    public DropParticipantResponse createDropParticipantResponse() {
        return new DropParticipantResponse();
    }

    /**
     * Create an instance of {@link UserInUserUpdatedNotificationType }
     */
    public UserInUserUpdatedNotificationType createUserInUserUpdatedNotificationType() {
        return new UserInUserUpdatedNotificationType();
    }

    /**
     * Create an instance of {@link ConfGIDType }
     */
    public ConfGIDType createConfGIDType() {
        return new ConfGIDType();
    }

    /**
     * Create an instance of {@link DropParticipantRequest }
     */
    public DropParticipantRequest createDropParticipantRequest() {
        return new DropParticipantRequest();
    }

    /**
     * Create an instance of {@link SliderListType }
     */
    public SliderListType createSliderListType() {
        return new SliderListType();
    }

    /**
     * Create an instance of {@link AirpairSetInfoRequest }
     */
    public AirpairSetInfoRequest createAirpairSetInfoRequest() {
        return new AirpairSetInfoRequest();
    }

    /**
     * Create an instance of {@link CreateOrganizationResponse }
     */
    public CreateOrganizationResponse createCreateOrganizationResponse() {
        return new CreateOrganizationResponse();
    }

    /**
     * Create an instance of {@link SetLayoutParamsResponse }
     */
    public SetLayoutParamsResponse createSetLayoutParamsResponse() {
        return new SetLayoutParamsResponse();
    }

    /**
     * Create an instance of {@link GetParticipantListResponse }
     */
    public GetParticipantListResponse createGetParticipantListResponse() {
        return new GetParticipantListResponse();
    }

    /**
     * Create an instance of {@link GetVirtualRoomResponse }
     */
    public GetVirtualRoomResponse createGetVirtualRoomResponse() {
        return new GetVirtualRoomResponse();
    }

    /**
     * Create an instance of {@link PromoteBackupServerRequest }
     */
    public PromoteBackupServerRequest createPromoteBackupServerRequest() {
        return new PromoteBackupServerRequest();
    }

    /**
     * Create an instance of {@link RecurrenceMonthlyType.DayOfNumberOfEveryMonth }
     */
    public RecurrenceMonthlyType.DayOfNumberOfEveryMonth createRecurrenceMonthlyTypeDayOfNumberOfEveryMonth() {
        // DayOfNumberOfEveryMonth is created without a RecurrenceMonthlyType instance, so it must
        // remain a static nested class. Both names are joined in the method name to keep factory
        // names unique.
        return new RecurrenceMonthlyType.DayOfNumberOfEveryMonth();
    }

    /**
     * Create an instance of {@link ChannelStatusNotification }
     */
    public ChannelStatusNotification createChannelStatusNotification() {
        return new ChannelStatusNotification();
    }

    /**
     * Create an instance of {@link GenerateAirpairGetInfoRequest }
     */
    public GenerateAirpairGetInfoRequest createGenerateAirpairGetInfoRequest() {
        return new GenerateAirpairGetInfoRequest();
    }

    /**
     * Create an instance of {@link MovePartInLayoutsResponse }
     */
    public MovePartInLayoutsResponse createMovePartInLayoutsResponse() {
        return new MovePartInLayoutsResponse();
    }

    /**
     * Create an instance of {@link PropositionalVirtualRoomType }
     */
    public PropositionalVirtualRoomType createPropositionalVirtualRoomType() {
        return new PropositionalVirtualRoomType();
    }

    /**
     * Create an instance of {@link SetDynamicLayoutResponse }
     */
    public SetDynamicLayoutResponse createSetDynamicLayoutResponse() {
        return new SetDynamicLayoutResponse();
    }

    /**
     * Create an instance of {@link LayoutsInfoListType }
     */
    public LayoutsInfoListType createLayoutsInfoListType() {
        return new LayoutsInfoListType();
    }

    /**
     * Create an instance of {@link DataType }
     */
    public DataType createDataType() {
        return new DataType();
    }

    /**
     * Create an instance of {@link GetAirpairCompletionStatusRequest }
     */
    public GetAirpairCompletionStatusRequest createGetAirpairCompletionStatusRequest() {
        return new GetAirpairCompletionStatusRequest();
    }

    /**
     * Create an instance of {@link JoinConferenceResponse }
     */
    public JoinConferenceResponse createJoinConferenceResponse() {
        return new JoinConferenceResponse();
    }

    /**
     * Create an instance of {@link RegUnregAuthorizerResponse }
     */
    public RegUnregAuthorizerResponse createRegUnregAuthorizerResponse() {
        return new RegUnregAuthorizerResponse();
    }

    /**
     * Create an instance of {@link SetLayoutAutoswitchRequest }
     */
    public SetLayoutAutoswitchRequest createSetLayoutAutoswitchRequest() {
        return new SetLayoutAutoswitchRequest();
    }

    /**
     * Create an instance of {@link AddressBookItemType }
     */
    public AddressBookItemType createAddressBookItemType() {
        return new AddressBookItemType();
    }

    /**
     * Create an instance of {@link SetLayoutNoSelfSeeRequest }
     */
    public SetLayoutNoSelfSeeRequest createSetLayoutNoSelfSeeRequest() {
        return new SetLayoutNoSelfSeeRequest();
    }

    /**
     * Create an instance of {@link GetOrganizationResponse }
     */
    public GetOrganizationResponse createGetOrganizationResponse() {
        return new GetOrganizationResponse();
    }

    /**
     * Create an instance of {@link ParticipantDisconnectedNotification }
     */
    public ParticipantDisconnectedNotification createParticipantDisconnectedNotification() {
        return new ParticipantDisconnectedNotification();
    }

    /**
     * Create an instance of {@link AirpairStartResponse }
     */
    public AirpairStartResponse createAirpairStartResponse() {
        return new AirpairStartResponse();
    }

    /**
     * Create an instance of {@link KeepAliveResponse }
     */
    public KeepAliveResponse createKeepAliveResponse() {
        return new KeepAliveResponse();
    }

    /**
     * Create an instance of {@link DeleteHistoryConferenceResponse }
     */
    public DeleteHistoryConferenceResponse createDeleteHistoryConferenceResponse() {
        return new DeleteHistoryConferenceResponse();
    }

}
