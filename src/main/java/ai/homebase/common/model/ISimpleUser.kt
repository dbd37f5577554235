/*
 * A basic user contract that derives the full name and initials from the first and last name.
 */
package ai.homebase.common.model

interface ISimpleUser {
    val id: Int
    var archivedAt: String?
    val createdAt: String
    val firstName: String
    val lastName: String
    val fullName: String
        get() = "${this.firstName} ${this.lastName}"
    /**
     * first() throws NoSuchElementException if either name is empty.
     */
    val initials: String
        get() = "${this.firstName.first()}${this.lastName.first()}"
    val birthday: String
    val updatedAt:String?
    val email: String
    val imageLink: String
    val phoneNumber:String?
}
