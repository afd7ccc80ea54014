package max;

/**
 * Repository for additional identities.
 */
public final class AdditionalIdentityRepository {
    /**
     * Only the DAO is held; queries go through it.
     */
    public final AdditionalIdentitiesDao dao;

    public AdditionalIdentityRepository(AdditionalIdentitiesDao additionalIdentitiesDao) {
        Intrinsics.e(additionalIdentitiesDao, "additionalIdentitiesDao");
        this.dao = additionalIdentitiesDao;
    }
}
