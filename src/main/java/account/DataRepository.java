package account;

/**
 * Repository of the signed-in account's data. StoreManager keeps one per process; the account
 * data itself is read through LoginProvider and the remote source.
 */
public class DataRepository {
}
